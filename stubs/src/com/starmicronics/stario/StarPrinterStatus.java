// Stand-in for StarPrinterStatus of the Star Micronics StarIO printer SDK
// (com.starmicronics.stario), written for this project from the calls its code makes; not the
// SDK's code. The state a printer reports; the stand-in port always reports it online with no
// error.
package com.starmicronics.stario;

public class StarPrinterStatus {
    public boolean offline = false;
}
