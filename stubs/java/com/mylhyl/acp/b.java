// Stand-in for the mylhyl Acp permission helper: AcpListener under the obfuscated name the code calls.
package com.mylhyl.acp;

public interface b extends AcpListener {
}
