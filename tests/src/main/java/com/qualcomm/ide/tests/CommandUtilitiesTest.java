package com.qualcomm.ide.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.qualcomm.ide.core.IDECoreUtils;
import com.qualcomm.ide.core.TimedProcess;

import org.junit.jupiter.api.Test;

/** Job 10: commands run with a time-out. */
public class CommandUtilitiesTest {

    @Test
    public void timedProcessKillsACommandPastItsTimeOut() throws Exception {
        TimedProcess slow = IDECoreUtils.runCommand_timeout(new String[] { "sleep", "5" }, 1);
        assertEquals(TimedProcess.ERROR, slow.waitForExit());
        slow.getProcess().waitFor();
        assertFalse(slow.getProcess().isAlive());
        assertEquals(TimedProcess.SUCCESS, IDECoreUtils.runCommand_timeout(new String[] { "true" }, 5).waitForExit());
        assertEquals(TimedProcess.FAILURE, IDECoreUtils.runCommand_timeout(new String[] { "false" }, 5).waitForExit());
    }
}
