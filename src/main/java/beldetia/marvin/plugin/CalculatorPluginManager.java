/*
 * Connects a molecule panel to calculator plugins through the string callback interface. The
 * constructor makes the panel the factory's OK listener and parent. A "runPlugin" callback passes
 * the factory, the panel and the argument to a runner.
 */
package beldetia.marvin.plugin;

import beldetia.common.util.ServiceLoaderUtil;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.CallbackIface;

public class CalculatorPluginManager implements CallbackIface
{
    private MolPanel mpan = null;
    private PluginFactory factory = null;

    public CalculatorPluginManager(PluginFactory factory, MolPanel mpan)
    {
        this.factory = factory;
        this.mpan = mpan;
        factory.setOKActionListener(mpan);
        factory.setParentComponent(mpan);
    }


    public Object callback(String method, Object arg)
    {
        if (method.equals("runPlugin"))
        {
            // The runner is looked up again on every call and never cached.
            CalculatorPluginRunner runner = (CalculatorPluginRunner) ServiceLoaderUtil.loadFirst(CalculatorPluginRunner.class);
            runner.run(new CalculatorPuginParameters(factory, mpan, arg));

        }
        // Every method name, including runPlugin, gets null back.
        return null;
    }


}
