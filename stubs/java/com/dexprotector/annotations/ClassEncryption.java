// Stand-in for the DexProtector build tool's annotation (not served by any registry).
// It only marks classes for the obfuscator; it has no effect at run time.
package com.dexprotector.annotations;

public @interface ClassEncryption {
}
