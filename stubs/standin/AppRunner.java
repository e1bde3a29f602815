/*
 * The start command (not part of the app): runs the app under Robolectric with the stand-ins.
 * It starts the stand-in server, creates the Application, then MainActivity through its lifecycle,
 * and plays a plain script of the game page's calls and the user's actions, one per line:
 *
 *   start [key=value ...]      launch MainActivity (string extras on the launch intent)
 *   js NAME [MESSAGE]          the game page calls the JS interface NAME with MESSAGE
 *   back                       the back key
 *   tap TEXT                   click the view showing TEXT (front dialog first, then the activities)
 *   network off|on             take the device's network away or give it back
 *   wait MS                    let MS milliseconds of app time pass
 *   set KEY VALUE              set a stand-in setting (a system property), e.g. set vivo.account alice
 *   newintent [key=value ...]  deliver a new intent to MainActivity ("data=URI" sets its data)
 *   grant | deny               answer the last runtime permission request
 *   background | foreground    send the app to the background and bring it back
 *   logout                     the user logs out in the channel's account service
 *   provider                   install cloud-game provider 3's data service (prints what it is sent)
 *   provider send CMD [DATA]   provider 3 sends a frame down to the app's listener
 *   cloud listen CMD           as a game in cloud run mode: listen for CMD and auth code changes
 *   cloud send CMD [DATA]      as a game in cloud run mode: send through CloudRunMode.sendData
 *   # ...                      a comment
 *
 * It prints each call the app makes to JS ([js]), each toast ([toast]) and dialog ([dialog]),
 * activities started and finished ([activity]) and the stand-in server's requests ([server]).
 * Usage: see README.md (system properties standin.script and, optionally, standin.data).
 */
package standin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    public static void main(String[] args) {
        // quiet from the start: the Application's start work prints while the test runner sets up
        if (!Boolean.getBoolean("standin.log")) {
            System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        }
        org.junit.runner.Result result = JUnitCore.runClasses(AppRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("standin.log")) {
            ShadowLog.stream = System.out;
        }
        String dataFile = System.getProperty("standin.data", "");
        JSONObject data = dataFile.isEmpty() ? new JSONObject()
                : new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        AppSession session = new AppSession(data);
        List<String> script = Files.readAllLines(Paths.get(System.getProperty("standin.script")), StandardCharsets.UTF_8);
        session.run(script.toArray(new String[0]));
        session.close();
    }

}
