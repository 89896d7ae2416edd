package VelreLia.Main;

import java.text.DecimalFormat;

public class utils {
    public static String inttostr(int i) {
        return String.valueOf(i);
    }

    /**
     * Always the given number of decimals; the integer part is all '#', so 0.5 with 2 gives ".50".
     */
    public static String f2strfixed(double d, int n, int decimals) {
        String zeros = "";
        for (int i = 0; i < decimals; i++)
            zeros += "0";
        DecimalFormat df = new DecimalFormat("################." + zeros);
        return df.format(d);
    }
}
