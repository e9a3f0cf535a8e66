/*
 * Adds crash logging around ScriptEngine runs. init records the object and function names, and
 * executeCommand records each command's index and type before delegating, so when run catches an
 * exception the log names the command that was executing. The log goes to a text file under
 * external storage as a timestamped context line followed by the stack trace. A RuntimeException
 * carrying both texts is then thrown.
 */
package app.script;

import android.os.Environment;

import app.validation.FunctionRegistry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class LoggingScriptEngine extends ScriptEngine {
    private static final String logDir= Environment.getExternalStorageDirectory().getAbsolutePath() + "/theme3d";
    private static final String logFile = logDir + "/exception.txt";

    class ExecContext
    {
        public String objectName;
        public String functionName;
        public int commandType;
        public int commandIndex;
    }

    private ExecContext context;

    public LoggingScriptEngine(FunctionRegistry host, FunctionResolver functions) {
        super(host, functions);
        this.context = new ExecContext();
    }

    /**
     * Each entry starts with two blank lines; the field after the seconds' dot is the zone offset,
     * not milliseconds.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("\r\n\r\nyyyy-MM-dd HH:mm:ss.Z : ");
    /**
     * Appends to path and reports failure as false; the close in finally also tolerates a writer
     * that was never opened.
     */
    private static boolean appendLog(String msg, String path) {
        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true)));
            writer.write(format.format(new Date()));
            writer.write(msg);
            writer.flush();
        }
        catch (Exception e) {
            return false;
        }
        finally {
            try {
                writer.close();
            } catch (Exception e) {

            }
        }

        return true;
    }

    private static void writeStackTrace(Exception ex)
    {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(logFile, true);
            PrintStream s = new PrintStream(out);
            ex.printStackTrace(s);
            s.flush();
            s.close();
        }
        catch (FileNotFoundException fx) {
            fx.printStackTrace();
        }
        finally {
            try {
                if (out != null) out.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ScriptValue run() {
        try {
            return super.run();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            File file = new File(logDir);
            // The folder must exist before the appends can create the file.
            if (!file.exists()) file.mkdirs();
            // For example "name=panel,fun=onTap,index=5". The index is the last command entered
            // through executeCommand, since references resolved inside expressions do not pass
            // through it.
            String errorMsg = String.format("name=%s,fun=%s,index=%d\n", this.context.objectName, this.context.functionName, this.context.commandIndex);
            appendLog(errorMsg, logFile);
            writeStackTrace(ex);

            // Only the original's text is carried; it is not attached as the cause.
            throw new RuntimeException(ex.toString() + "\nmsg=" + errorMsg);
        }
    }

    @Override
    protected ExecResult executeCommand(Command cmd) {
        this.context.commandIndex = cmd.index;
        this.context.commandType = cmd.type;
        return super.executeCommand(cmd);
    }

    @Override
    public void init(String objectName, String functionName, List<Command> commands) {
        this.context.objectName = objectName;
        this.context.functionName = functionName;
        super.init(objectName, functionName, commands);
    }
}
