/*
 * Presents a form where a name and a license code are entered and checked, and stores the outcome
 * in Global.regOK. onCreate sets the title and labels, then stops early with a blocking dialog
 * when Global.expired5 equals 8, when external storage is not mounted, or when Global.Alpha is
 * set. The two buttons are wired only when none of these cases applies. The OK button normalises
 * the code to 17 characters and passes it to cLib.sxzCheckWpFileExists. ShowAlert then reports the
 * result and closes the activity only on success.
 */
package VelreLia.Main;

import VelreLia.Main.util.ObfuscatedString;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class datum_entry extends Activity
{

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
     super.onCreate(savedInstanceState);

     setContentView(R.layout.datum_entry);
     // The title and labels are built from constant long arrays turned into strings and passed
     // through rs.rs. label4 also appends cLib.getSizeCode for the target and running SDK
     // versions.
     this.setTitle(rs.rs((new ObfuscatedString(new long[] {-2363781512973938329L, 3458388309680507595L, 4321056315051317835L, 8921714998163073732L, -3674354434702359831L})).toString()));

     TextView label1 = (TextView) findViewById(R.id.label);
     label1.setText(rs.rs((new ObfuscatedString(new long[] {-4602370719397439008L, -5503616965724656621L, -642633601095685112L, 6381901853680098563L})).toString()));
     label1 = (TextView) findViewById(R.id.label2);
     label1.setText(rs.rs((new ObfuscatedString(new long[] {6689987620831254124L, 7115791835401102495L, 1679172568139150195L, 2694670194363281652L})).toString()));
     label1 = (TextView) findViewById(R.id.label4);
     label1.setText(rs.rs((new ObfuscatedString(new long[] {-6024412206907407051L, -3248784749458724266L, 8704491293889754693L})).toString())+cLib.getSizeCode(Global.targetSdkVersion,Build.VERSION.SDK_INT));
     label1 = (TextView) findViewById(R.id.label3);
     label1.setText(rs.rs((new ObfuscatedString(new long[] {-6762998431497897163L, 7617154725410607268L, -2350040800684747257L,-6254710527972042225L, -3486181777822114878L, 5341450207638590247L, 859578469423517729L, -3939179269436657803L, -4429218688757012215L, 3332093508981842156L, -3900264708869463908L})).toString()));
    
     // Each early return leaves the buttons without listeners, so the dialog's own button is the
     // only way out; ShowAlert2 finishes with result 1.
     if (Global.expired5==8)
      {
      ShowAlert2();
      
      return;
      }


    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
      {
      ShowAlert2();
      return;
      }

     // Global.Alpha skips the code entry entirely and hands control to ShowAlertAlpha.
     if (Global.Alpha) { ShowAlertAlpha(); return;};

     EditText et = (EditText) findViewById(R.id.entry);
     EditText et2 = (EditText) findViewById(R.id.entry2);

     Button b = (Button) findViewById(R.id.ok);
     b.setText("   "+rs.rs((new ObfuscatedString(new long[] {3900185698499983586L, 8310146254561918299L})).toString())+"   ");
     b.setOnClickListener(
      new View.OnClickListener() 
        {
        public void onClick(View v) 
          {
          boolean code;
          MainView.RefreshScreen();

          // The views are looked up again inside the listener rather than reusing et and et2 from
          // onCreate.
          EditText et = (EditText) findViewById(R.id.entry);
          EditText et2 = (EditText) findViewById(R.id.entry2);

          String name1=et.getText().toString();
          // Only the code is trimmed; the name is passed on exactly as typed.
          String code1=et2.getText().toString().trim();
          
          // For a 17-character code, the characters at index 5 and 11 are replaced by '-', leaving
          // three groups of five. For example, "ABCDE FGHIJ KLMNO" becomes "ABCDE-FGHIJ-KLMNO",
          // and any other separator character is replaced the same way.
          if (code1.length()==17)
            {
            code1=code1.substring(0, 5) + "-" + code1.substring(6);
            code1=code1.substring(0, 11) + "-" + code1.substring(12);
            }
          
          // Remaining spaces become '-', which keeps the length unchanged, so a code that is not
          // 17 characters long is still rejected below.
          code1=code1.replaceAll(" ", "-");
          
          
          // A length other than 17 stops here with a main-view message, without running the check
          // or touching Global.regOK.
          if (code1.length()!=17)
            {
            Global.MainViewMessage(rs.rs("License Code does not have correct number of characters"));
            return;
            }
          

          // The constants 1 and 49856 are passed unchanged; the boolean result is both stored in
          // Global.regOK and shown.
          code=cLib.sxzCheckWpFileExists(name1, code1, 1, 49856);
          
          Global.regOK=code;
          ShowAlert(code);
          }
        }
     );

     b = (Button) findViewById(R.id.xxl);
     b.setText("  "+rs.rs((new ObfuscatedString(new long[] {7319715639493532048L, 438656713908740727L, 7434591592489221662L})).toString())+"  ");
     b.setOnClickListener(
      new View.OnClickListener() 
        {
        public void onClick(View v) 
          {
          // This button refreshes the main view and closes without any check, leaving Global.regOK
          // as it was.
          MainView.RefreshScreen();
          finish();
          }
        }
     );
  }

    /**
     * On success the Close button finishes the activity. On failure it only dismisses the dialog,
     * so the user can edit the code and try again. Both paths set result 0.
     */
    public void ShowAlert(boolean x)
    {
    boolean y=x;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    String msg;
    
    if (x)
      msg=rs.rs((new ObfuscatedString(new long[] {549311083022238469L, 597347992271626460L, -7172330656227175572L})).toString());
    else
      msg=rs.rs((new ObfuscatedString(new long[] {878287018809051617L, 5799203841678013380L, -6558075606317776003L, 7523598998562448581L})).toString());
    
    builder.setMessage(msg)
    .setCancelable(false)
    .setNegativeButton(rs.rs("Close"), new DialogInterface.OnClickListener()
      {
      public void onClick(final DialogInterface dialog, final int id)
        {
        dialog.cancel();
        setResult(0);
        if (y) finish();
        }
      });

    final AlertDialog alert = builder.create();

    alert.show();
    }

  /**
   * Chooses its message with the same Global.expired5 test as onCreate; the single button sets
   * result 1 and finishes the activity.
   */
  public void ShowAlert2()
  {
  AlertDialog.Builder builder = new AlertDialog.Builder(this);

  String msg;
  
  if (Global.expired5==8)
    msg="Enter Datum Name";
  else
    msg="Enter Ellipsoid Name";
  
  builder.setMessage(msg)
  .setCancelable(false)
  .setNegativeButton("Close Application", new DialogInterface.OnClickListener()
    {
    public void onClick(final DialogInterface dialog, final int id)
      {
      dialog.cancel();
      setResult(1);
      finish();
      }
    });

  final AlertDialog alert = builder.create();

  alert.show();
  }



      /**
       * Clears Global.regOK while the dialog is up and sets it to true only when Continue is
       * pressed, then finishes with result 0.
       */
      public void ShowAlertAlpha()
      {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      Global.regOK=false;
      
      builder.setMessage("VelreLia Alpha version 1.00")
      .setCancelable(false)
      .setNegativeButton("Continue", new DialogInterface.OnClickListener()
        {
        public void onClick(final DialogInterface dialog, final int id)
          {
          Global.regOK=true;
          dialog.cancel();
          setResult(0);
          finish();
          }
        });

      final AlertDialog alert = builder.create();

      alert.show();
      }

      void Quit()
        {
        super.finish();
        }
}
