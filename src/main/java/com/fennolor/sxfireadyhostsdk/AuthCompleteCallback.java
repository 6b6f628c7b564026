/*
 * Continues a login once an earlier step completes. Status 100 calls loginWithUserToken on the
 * owner with the stored url, state and profile record; any other status only shows a toast from a
 * string resource in the owner's app context, and errorInfo is not used.
 */
package com.fennolor.sxfireadyhostsdk;

import android.widget.Toast;

import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

public final class AuthCompleteCallback implements OnCompleteListener {
   public final BaseAccountMgr owner;
   public final String url;
   public final String state;
   public final ProfileRecord result;

   public AuthCompleteCallback(BaseAccountMgr owner, String url, String state, ProfileRecord result) {
      this.owner = owner;
      this.url = url;
      this.state = state;
      this.result = result;
   }

   @Override
   public final void onComplete(int statusCode, SXFIServerErrorInfo errorInfo) {
      BaseAccountMgr owner = this.owner;
      if (statusCode == 100) {
         owner.loginWithUserToken(this.url, this.state, this.result);
      } else {
         Toast.makeText(owner.appContext, owner.appContext.getString(2131886478), 0).show();
      }

   }
}
