package com.garsavel.mskt;

import java.io.DataOutputStream;

/**
 * Runs a shell command line, as root (su) or as the app (sh).
 */
public class ShellUtils {

    private ShellUtils() {
    }

    /**
     * Runs cmd and waits for the shell to end.
     *
     * @return the shell's exit code, or -1 when the shell could not be run
     */
    public static int execCommand(String cmd, boolean root) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(root ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            os.write(cmd.getBytes());
            os.writeBytes("\n");
            os.writeBytes("exit\n");
            os.flush();
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
