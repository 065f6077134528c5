// Stand-in for StarIOPort of the Star Micronics StarIO printer SDK (com.starmicronics.stario),
// written for this project from the calls its code makes; not the SDK's code. There is no
// printer: every byte written to a port is appended to a file (outputFile when set, else a file
// named after the port in java.io.tmpdir), so that a print job runs to its end and what it sent
// can be read back. Reads return no bytes and the status is "online, no error"; while `off` is set
// the printer counts as switched off: opening its port fails, as the SDK's getPort does when the
// Bluetooth printer does not answer.
package com.starmicronics.stario;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StarIOPort {
    /** Where every port writes; null means a file per port name under java.io.tmpdir. */
    public static volatile File outputFile = null;

    /** The printer is switched off: getPort throws. */
    public static volatile boolean off = false;

    private final File file;

    private StarIOPort(File file) {
        this.file = file;
    }

    /** The file that a port of this name writes to. */
    public static File fileFor(String portName) {
        File set = outputFile;
        if (set != null) {
            return set;
        }
        String name = (portName == null ? "" : portName).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(System.getProperty("java.io.tmpdir"), "stario-" + name + ".prn");
    }

    /** Opens the port; portSettings and timeoutMillis have no meaning without a device. */
    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis)
            throws StarIOPortException {
        if (off) {
            throw new StarIOPortException("Failed to open port " + portName, null);
        }
        return new StarIOPort(fileFor(portName));
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
        // Nothing stays open between writes.
    }

    /** Appends size bytes of data, from offset, to the port's file. */
    public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
        synchronized (StarIOPort.class) {
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(data, offset, size);
            } catch (IOException e) {
                throw new StarIOPortException("cannot write to " + file, e);
            }
        }
    }

    /** A stand-in printer never answers: no bytes are read. */
    public int readPort(byte[] buffer, int offset, int size) throws StarIOPortException {
        return 0;
    }

    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        return new StarPrinterStatus();
    }
}
