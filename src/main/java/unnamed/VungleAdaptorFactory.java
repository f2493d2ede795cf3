/*
 * Burstly adaptor factory that builds a VungleAdaptor from the "context", "viewId" and
 * "adaptorName" entries of the init map, returning null when the map itself is null. It reports
 * adaptor version 1.0.0 and a null SDK version, and its initialize and destroy do nothing.
 */
package unnamed;

import android.content.Context;

import com.burstly.lib.component.IBurstlyAdaptor;
import com.burstly.lib.feature.networks.IAdaptorFactory;
import com.vungle.adaptor.VungleAdaptor;

import java.util.Map;

public class VungleAdaptorFactory implements IAdaptorFactory
{
	/**
	 * Construct an Adaptor.
	 */
	@Override
	public IBurstlyAdaptor createAdaptor(Map<String, ?> initInfo)
	{
		// Each call makes a new adaptor, and that constructor resets the static state shared by
		// all VungleAdaptor instances.
		return initInfo == null ? null : new VungleAdaptor(
		          (Context) initInfo.get("context"),
		          (String) initInfo.get("viewId"),
		          (String) initInfo.get("adaptorName"));
	}

	@Override
	public void destroy() {}

	@Override
	public String getAdaptorVersion() { return "1.0.0"; }

	@Override
	public String getSdkVersion() { return null; }

	@Override
	public void initialize(Map<String, ?> initInfo)
	    throws IllegalArgumentException {}
}
