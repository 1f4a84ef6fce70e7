/*
 * Forwards a message that must not be null to Logger.info.
 */
package com.torrilix.mobile.security;

import unnamed.Logger;

public final class NativeLogging
{
    public static void log( final String message )
    {
        assert message != null;
        Logger.info( message );
    }
}
