/*
 * Declares an empty public class with no fields or methods.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

public class GenerateRestoreRequest {
}
