/*
 * Sends the frames from the frames system property, split at "|", for the country and platform
 * properties, and prints what sendFrames returns.
 */
package com.dranetia.bgloc;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's start: sends the frames given in the system property frames (separated by "|")
 * for the given country and platform, and prints what sendFrames returns. Run as the README shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFramesExample {

    @Test
    public void sendFrames() throws Exception {
        // With no frames property, splitting "" gives one empty frame, not an empty list.
        LinkedList<String> pendingFrames = new LinkedList<>(Arrays.asList(System.getProperty("frames", "").split("\\|")));
        int sent = new DetektorSendFrame().sendFrames(pendingFrames, System.getProperty("country"), System.getProperty("platform"));
        System.out.println("sendFrames: " + sent);
    }
}
