package DrareMex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Test helper: runs a program's main and keeps what it printed; for the database jobs, an H2 TCP
 * server (under the DB2 stand-in) on a free port, settings that point at it, and a second
 * connection to read what the database holds. The database test classes extend it: one server
 * for each class.
 */
public class Jobs {

    /**
     * Unlike Runnable, this lets the lambdas throw checked exceptions.
     */
    interface Run {
        void run() throws Exception;
    }

    private static Server server;

    /** what the run prints on standard output (it is shown as well) */
    static String output(Run run) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            // System.out is restored in finally, so a run that throws cannot leave later tests
            // printing into the buffer.
            run.run();
        } finally {
            System.setOut(old);
        }
        // The captured text is echoed only after a normal end. When the run throws, nothing of it
        // is shown.
        old.print(buffer);
        return buffer.toString();
    }

    /** runs a program in a JVM of its own, as a user does: what it printed, then "exit " and its status */
    static String process(String program, String dir) throws Exception {
        // This uses the same java and classpath as the tests, because a job's System.exit would
        // otherwise end the test JVM. Standard error is merged into the output.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "DrareMex." + program, dir).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot block the child.
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        System.out.print(out);
        // The exit status is an unsigned byte: System.exit(-1) shows as "exit 255".
        return out + "exit " + process.waitFor();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Loading the class runs its static block, which registers the driver before any job
        // connects.
        Class.forName("com.ibm.db2.jcc.DB2Driver");
        // port 0: H2 takes a free one
        server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir",
            Files.createTempDirectory("db2").toString()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * a fresh directory with db2radm.properties (later lines override earlier ones) and the
     * InputFile input.sql holding the given text
     */
    static String settings(String input, String... lines) throws IOException {
        File dir = Files.createTempDirectory("job").toFile();
        try (FileWriter out = new FileWriter(new File(dir, "db2radm.properties"))) {
            // The port is the one the running server picked, so these settings work only while
            // this class's server runs.
            out.write("Schema=APPL01\nDatabaseHostName=localhost\nPort=" + server.getPort()
                + "\nDatabaseAttachname=DB2R\nCollection=NULLID\nConnectUser=APPL01\nConnectUserPassword=pw\n"
                + "Administrator=DB2ADM\nAdministratorPassword=pw\nLockmax=1000\nTraceLevel=0\n"
                + "InputFile=" + new File(dir, "input.sql") + "\nOutputFile=" + new File(dir, "output.txt") + "\n");
            for (String line : lines)
                out.write(line + "\n");
        }
        try (FileWriter out = new FileWriter(new File(dir, "input.sql"))) {
            out.write(input);
        }
        return dir.getPath();
    }

    static String read(String dir, String file) throws IOException {
        return new String(Files.readAllBytes(new File(dir, file).toPath()), "UTF-8");
    }

    /** the rows of a query through a connection of its own, columns tab-separated */
    static List<String> query(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        // The driver needs only a user, not a password. CHECKER is mapped to the same H2 account
        // as every other user.
        try (Connection con = DriverManager.getConnection("jdbc:db2://localhost:" + server.getPort()
                + "/DB2R:keepdynamic=yes;", "CHECKER", "");
             Statement statement = con.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            while (rs.next()) {
                // A NULL in the first column makes StringBuilder throw NullPointerException. A
                // NULL in a later column appears as "null".
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append('\t').append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
