/*
 * Exchanges status with a networked device about once per second on a background thread, and keeps
 * two settings in small files. ProcessESP32 loads the charge mode and the speed-control flag, then
 * loops forever. Each cycle it sends the charge mode plus either the GPS speed or 999, reads one
 * comma-separated reply line, and copies the line's 22 fields into Global strings. Each save
 * method writes the format its load method reads, so the two in each pair must change together.
 */
package VelreLia.Main;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;

public class ESP32 {
    static Socket socket = null;
    static int timeOutCounter = 0;
    static int cc = 0;

    static String msg = " ";

    //*** Save/Load ChargeMode to file ***
    public static void SaveChargeMode() {
        RandomAccessFile SaveChargeModeFile;
        //Save charge mode to file
        try {
            SaveChargeModeFile = new RandomAccessFile(Global.InternalFilePath + "/" + "ChargeMode.cfg", "rw");

            // writeChars stores each char as two big-endian bytes. The trailing newline is the
            // terminator that LoadChargeMode reads up to.
            SaveChargeModeFile.writeChars(Global.ChargeMode + "\n");

            SaveChargeModeFile.close();
        } catch (IOException e) {/*Don't show the exception*/}
    }

    public static void LoadChargeMode() {
        RandomAccessFile LoadChargeModeFile;
        char c = ' ';

        //Load charge mode from file
        try {
            // If the file is missing, opening it throws before ChargeMode is cleared, so the
            // previous value stays. If the file ends before a newline, readChar throws and
            // ChargeMode keeps only the chars read so far.
            LoadChargeModeFile = new RandomAccessFile(Global.InternalFilePath + "/" + "ChargeMode.cfg", "r");

            Global.ChargeMode = "";
            while ((c = LoadChargeModeFile.readChar()) != '\n') {
                Global.ChargeMode = Global.ChargeMode + c;
            }

            LoadChargeModeFile.close();
        } catch (IOException e) {/*Don't show the exception*/}
    }


    public static void SaveSpeedMode() {
        RandomAccessFile SaveSpeedModeFile;
        //Save speed control mode to file
        try {
            SaveSpeedModeFile = new RandomAccessFile(Global.InternalFilePath + "/" + "SpeedMode.cfg", "rw");

            // Stored as a single byte and read back by readBoolean in LoadSpeedMode.
            SaveSpeedModeFile.writeBoolean(Global.canbusSpeedControlActive);

            SaveSpeedModeFile.close();
        } catch (IOException e) {/*Don't show the exception*/}
    }

    public static void LoadSpeedMode() {
        RandomAccessFile LoadSpeedModeFile;

        //Load speed control mode from file
        try {
            LoadSpeedModeFile = new RandomAccessFile(Global.InternalFilePath + "/" + "SpeedMode.cfg", "r");

            Global.canbusSpeedControlActive = LoadSpeedModeFile.readBoolean();
            LoadSpeedModeFile.close();
        } catch (IOException e) {/*Don't show the exception*/}
    }


    public static void ProcessESP32() {
        // The host is read once when the thread is created, while the port is read again on every
        // cycle.
        final String pcIP = Global.ESP32Host;
        Thread ESP32Thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String message;          // message sent to the ESP32

                LoadChargeMode();
                LoadSpeedMode();

                // Never exits. Each cycle sleeps 1 s, opens a fresh connection, sends one line,
                // reads at most one line and closes the socket.
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    StringBuilder sb = null;
                    try {
                        message = Global.ChargeMode;

                        // The pattern "#" prints a whole number with no grouping and rounds
                        // half-even. For example, 12.5 m/s is 45.0 km/h, so the message ends in
                        // ",45". The value 999 is sent when speed control is off.
                        DecimalFormat df = new DecimalFormat("#");
                        if (Global.canbusSpeedControlActive)
                            message = message + "," + (df.format(Global.GpsSpeedmps * 3.6));
                        else
                            message = message + ",999";

                        // A device that takes no connection or sends no line ends the cycle after 5 s.
                        socket = new Socket();
                        socket.connect(new InetSocketAddress(pcIP, Global.ESP32Port), 5000);
                        socket.setSoTimeout(5000);
                        if (socket == null) continue;
                        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                        out.println(message);

                        BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // A closed stream yields null: nothing arrived, and sb stays null.
                        String line = input.readLine();
                        if (line != null) {
                            sb = new StringBuilder();
                            sb.append(line);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }

                    if (sb != null) {
                        // Any received line counts as contact and refreshes the timestamp, even if
                        // it is then ignored for having the wrong field count.
                        Global.hasReceivedData = true;
                        Global.timeLastReceivedData = SystemClock.elapsedRealtime();

                        String[] VarList = sb.toString().trim().split(",");

                        // Only a reply of exactly 22 fields is applied, and its fields are stored
                        // as strings without being parsed. split drops trailing empty strings, so
                        // a reply whose last field is empty gives 21 entries and is ignored.
                        if (VarList.length == 22) {
                            Global.batterySoc = VarList[0];
                            Global.batteryVolts = VarList[1];
                            Global.batteryAmps = VarList[2];
                            Global.DesiredAmps = VarList[3];
                            Global.ChangedDesiredAmps = VarList[4];
                            Global.xxSoc = VarList[5];
                            Global.ws500DVolts = VarList[6];
                            Global.ws500DAmps = VarList[7];
                            Global.ws500Status = VarList[8];
                            Global.ws500AVolts = VarList[9];
                            Global.ws500AAmps = VarList[10];
                            Global.canbusModding = VarList[11];
                            Global.can0MsgPerSec = VarList[12];
                            Global.can1MsgPerSec = VarList[13];
                            Global.can0RxErrorCount = VarList[14];
                            Global.can0TxErrorCount = VarList[15];
                            Global.can1RxErrorCount = VarList[16];
                            Global.can1TxErrorCount = VarList[17];
                            Global.canbusAliveCounter = VarList[18];
                            Global.StarterBatteryVolts = VarList[19];
                            Global.AmpHoursUsed = VarList[20];
                            Global.canbusSpeedGPS = VarList[21];
                        }
                    }

                    // The connection ends every cycle; closing the socket closes its streams.
                    try {
                        if (socket != null) socket.close();
                    } catch (IOException e) {/*Don't show the exception*/}
                    socket = null;
                }
            }
        });
        ESP32Thread.start();
    }

}
