package beldetia.marvin.plugin;

import com.beldetia.common.annotations.PublicAPI;

import java.awt.Component;
import java.util.Properties;

/**
 * Handler of the parameter panel of a plugin.
 *
 * <p>
 * The handler has to set a change listener on the {@link #getComponent() representative component}
 * component and invoke the registered listeners when the value of any parameter has changed.
 * If the value of any parameter has changed, a {@code ChangeEvent} must be sent to the listeners.
 * The {@code ChangeEvent} source should be the {@code ParameterPanelHandler} instance itself.
 * </p>
 */
@PublicAPI
public interface ParameterPanelHandler {

    /**
     * Returns the representative component of the parameter panel.
     *
     * <p>
     * The representative component should contain all the components that
     * are required to create the parameter panel. The exact type of the component
     * is implementation specific.
     * </p>
     *
     * @return the component that represents the parameter panel
     */
    Component getComponent();

    /**
     * Writes the current parameter values of the parameter panel into the given parameters.
     * @param parameters a Properties object to fill with parameter values
     */
    void getParameters(Properties parameters);

    /**
     * Restores the stored values of the parameters, and fills the given Properties object.
     * @param params result of the invocation
     * @see #getParameters(Properties)
     */
    void getStoredParameters(Properties params);

    /**
     * Stores the current parameter values of the parameter panel.
     */
    void saveParameters();

    /**
     * Reloads the parameter values.
     * @see #saveParameters()
     */
    void reloadParameters();

    /**
     * Reloads the default values of the parameters.
     */
    void restoreDefaultParameters();

    /**
     * Checks whether the current parameter values are valid.
     * @return {@code true} if the parameters are valid
     */
    boolean verifyParameters();

    /**
     * Returns {@code true} if OK action of the parameter panel can be performed. Otherwise
     * {@code false}.
     * @return {@code true} if OK action of the parameter panel can be performed. Otherwise
     * {@code false}.
     */
    boolean isOkActionEnabled();
}
