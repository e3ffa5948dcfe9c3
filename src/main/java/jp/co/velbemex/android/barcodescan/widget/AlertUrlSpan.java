/*
 * A clickable link span that acts according to the link type given at construction. Web links and
 * the value 3 (handled as a store link) first show an OK/Cancel confirmation dialog and open the
 * link with ACTION_VIEW only on OK. Email addresses open a mail composer directly. The static
 * decodeLink is a separate helper that collects every regex match from a string.
 */
package jp.co.velbemex.android.barcodescan.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velbemex.android.barcodescan.R;

public class AlertUrlSpan
extends URLSpan {

  private Context mContext;
  private String  mLinkSource;
  /**
   * Selects the branch in onClick. Any value other than WEB_URLS, EMAIL_ADDRESSES or 3 makes a
   * click do nothing.
   */
  private int     mLinkType;

  public AlertUrlSpan(Context context, String text, int linkType) {
    super(text);
    mContext = context;
    mLinkSource = text;
    mLinkType = linkType;
  }

  @Override
  public void onClick(View v) {
    
    switch(mLinkType) {
    // click Web
    case Linkify.WEB_URLS:
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setTitle(mContext.getString(R.string.lbDlgTitleLabel));
      builder.setMessage(mContext.getString(R.string.lbDlgLabel));
      builder.setPositiveButton(mContext.getString(R.string.lbDlgOk), new OnClickListener(){
        public void onClick(DialogInterface dialog, int which){
          try {
            String scheme = Uri.parse(mLinkSource).getScheme();
            String lowerScheme = scheme.toLowerCase();
            if( lowerScheme.equals("http") ){
              mLinkSource = mLinkSource.replaceFirst(scheme,"http");
            }else if( lowerScheme.equals("https") ){
              mLinkSource = mLinkSource.replaceFirst(scheme,"https");
            }
            Uri uri = Uri.parse(mLinkSource);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
          }
          catch (Exception e) {
              e.printStackTrace();
          }
        }
      });
      builder.setNegativeButton(mContext.getString(R.string.lbDlgCancel), new OnClickListener(){
        public void onClick(DialogInterface dialog, int which) {
          
        }
      });
      builder.show();
      break;
    // click Email
    case Linkify.EMAIL_ADDRESSES:
      // The span text is taken as a bare address, so the "mailto:" prefix is added here. Subject
      // and body start empty.
      Uri uri = Uri.parse("mailto:" + mLinkSource);
      Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
      intent.putExtra(Intent.EXTRA_SUBJECT, "");
      intent.putExtra(Intent.EXTRA_TEXT, "");
      try {
        mContext.startActivity(intent);
      } catch (Exception e) {
        // Reached when no mail app is installed.
        e.printStackTrace();
      }
      break;
    // click Market://details?id=
    case 3:
      AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
      builder2.setTitle(mContext.getString(R.string.lbDlgTitleLabel));
      builder2.setMessage(mContext.getString(R.string.lbDlgLabel));
      builder2.setPositiveButton(mContext.getString(R.string.lbDlgOk), new OnClickListener(){
        public void onClick(DialogInterface dialog, int which){
          // Open Market
          if (mLinkSource != null) {
            try {
              Uri uri = Uri.parse(mLinkSource);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              mContext.startActivity(intent);
            } catch (Exception e) {
              // Unlike the web branch, a failed launch here is reported to the user with a toast.
              Toast.makeText(mContext, 
                  mContext.getString(R.string.msgNgMarketURL), Toast.LENGTH_SHORT).show();   
            }
          }
        }
      });
      builder2.setNegativeButton(mContext.getString(R.string.lbDlgCancel), new OnClickListener(){
        public void onClick(DialogInterface dialog, int which) {
          
        }
      });
      builder2.show();
      break;
    }
  }
  
  // Returns every match of the pattern in the source, in order
  public static List<String> decodeLink(Pattern pattern, String source) {
    // Returns an empty list when nothing matches. matcher.group() is the whole match, so pattern
    // "\\d+" on "a1b22" yields ["1", "22"].
    List<String> list = new ArrayList<String>();
    Matcher matcher = pattern.matcher(source);
    
    while(matcher.find()) {
      list.add(matcher.group());
    }
    
    return list;
  }
}
