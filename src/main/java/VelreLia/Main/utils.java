package VelreLia.Main;

import java.text.DecimalFormat;

public class utils {
    public static String inttostr(int i) {
        return String.valueOf(i);
    }

    /**
     * Always d1 decimals; the integer part is all '#', so 0.5 with 2 gives ".50".
     */
    public static String f2strfixed(double d, int n, int d1) {
        String s3 = "";
        for (int i = 0; i < d1; i++)
            s3 += "0";
        DecimalFormat df = new DecimalFormat("################." + s3);
        return df.format(d);
    }
}
