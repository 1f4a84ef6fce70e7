/*
 * Concrete USSD activity under this application's package, inheriting all its behaviour from
 * StandardUssdActivity.
 */
package com.torrilix.mobile.security;

import com.telnolin.android.endconsumerappcomponents.ussd.StandardUssdActivity;

public final class UssdBlock extends StandardUssdActivity {
}
