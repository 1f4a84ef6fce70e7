/*
 * Contract for storing a password with the help of a Context.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;

public interface PasswordSave
{
    public void savePassword(Context context, String password);
}
