/*
 * Gives the telnet client path preference a default in the plugin store, which the store returns
 * until a value is saved.
 */
package com.cisco.scasbb.client.ui.policy_contribution.preferences;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class TelnetPrefInitializer extends AbstractPreferenceInitializer {
   /**
    * Default telnet Client path
    */
    private static final String DEFAULT_TELNET_CLIENT ="";    

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Only the path key gets a default here; the enabled flag has none, so getBoolean reads it as
     * false until it is saved.
     */
    public void initializeDefaultPreferences() {       
       //Get the preference store for plugin
       IPreferenceStore prefStore = PolicyContribPlugin.getDefault().getPreferenceStore();
       //Set the default value 
       prefStore.setDefault(TelnetPref.EXTERNAL_TELNET_CLIENT_PATH, DEFAULT_TELNET_CLIENT);
       
   }
}
