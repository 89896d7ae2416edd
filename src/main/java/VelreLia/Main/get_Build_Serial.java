/*
 * Copies Build.SERIAL into Global.DeviceID_SERIAL whenever getSerialB runs.
 */
package VelreLia.Main;

import android.os.Build;

public class get_Build_Serial
  {
  static void getSerialB()
    {
    Global.DeviceID_SERIAL=Build.SERIAL;
    }
  }
