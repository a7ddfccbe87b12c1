package com.beldalio.cosyfair;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import example.FairHost;

/** Each test plays a fresh world of the example host; run() returns what the commands printed. */
public abstract class HostTest {
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    protected final FairHost host = new FairHost(new PrintStream(buf, true));

    protected String run(String... cmds) {
        buf.reset();
        for (String c : cmds) host.run(c);
        return buf.toString();
    }
}
