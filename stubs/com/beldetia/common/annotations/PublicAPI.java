// Stand-in for the toolkit's public-API marker annotation; it carries no behaviour.
package com.beldetia.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class as part of the public API.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface PublicAPI {
}
