package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the configuration wizard pages, from messages.properties beside this class.
 */
class Messages
{

    /**
     * Loaded once from <package>.messages. A missing bundle fails class initialization.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( Messages.class.getPackage().getName()
        + ".messages" ); //$NON-NLS-1$

    private Messages()
    {
    }

    static String getString( String key )
    {
        // An unknown key throws MissingResourceException.
        return RESOURCE_BUNDLE.getString( key );
    }

    static String format( String key, Object... args )
    {
        // MessageFormat rules apply: {0} takes args[0], and single quotes quote text.
        return MessageFormat.format( getString( key ), args );
    }
}
