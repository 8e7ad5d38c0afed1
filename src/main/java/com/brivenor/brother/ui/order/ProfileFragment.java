/*
 * Shows the signed-in staff member's details and order counts, and offers a logout button.
 * onActivityCreated binds the text views first and then posts an "info" request with the stored
 * cookie. onSuccess fills each view from the JSON field of the same name in the reply. Logout
 * opens LoginActivity and clears the stored cookie.
 */
package com.brivenor.brother.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivenor.brother.R;
import com.brivenor.brother.common.HttpCallback;
import com.brivenor.brother.common.HttpRequest;
import com.brivenor.brother.common.base.BaseFragment;
import com.brivenor.brother.common.util.CommonUtils;
import com.brivenor.brother.ui.activity.LoginActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, HttpCallback {
  private TextView staffNameView;
  private TextView staffPhoneView;
  private TextView serveAreaView;
  private TextView franchiseNameView;
  private TextView takeOrderCountView;
  private TextView sendOrderCountView;
  
  private void initViews()
  {
    this.staffNameView = (TextView) this.rootView.findViewById(R.id.wo_staffname);
    this.staffPhoneView = (TextView) this.rootView.findViewById(R.id.wo_staffphone);
    this.serveAreaView = (TextView) this.rootView.findViewById(R.id.wo_servearea);
    this.franchiseNameView = (TextView) this.rootView.findViewById(R.id.wo_franchiseename);
    this.takeOrderCountView = (TextView) this.rootView.findViewById(R.id.wo_takeordercount);
    this.sendOrderCountView = (TextView) this.rootView.findViewById(R.id.wo_sendordercount);
    
    this.rootView.findViewById(R.id.wo_login_out).setOnClickListener(this);
  }
  
  private void loadProfile()
  {
    HashMap map = new HashMap(1);
    map.put("cookie", this.appDataManager.getCookie());
    // This is the fragment's only request, so onSuccess and onError do not check the tag.
    new HttpRequest(this.activity).postRequest(this, "info", map);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_wo, container, false);
  }
  
  @Override
  public void onError(String tag, int status, String message)
  {
    // Every error goes to brotherApp.handleError, whatever the tag.
    this.brotherApp.handleError(this.activity, status, message);
  }
  
  @Override
  public void onSuccess(String tag, String msg)
  {
    CommonUtils.logDebug("TEST=====>", msg);
    try
    {
      // getString throws if a field is missing or the reply is not JSON. The fields are set in
      // order, so if servearea is missing the name and phone are filled and the remaining four
      // keep their old text.
      JSONObject json = new JSONObject(msg);
      this.staffNameView.setText(json.getString("staffname"));
      this.staffPhoneView.setText(json.getString("staffphone"));
      this.serveAreaView.setText(json.getString("servearea"));
      this.franchiseNameView.setText(json.getString("franchiseename"));
      this.takeOrderCountView.setText(json.getString("takeordercount"));
      this.sendOrderCountView.setText(json.getString("sendordercount"));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    initViews();
    loadProfile();
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.wo_login_out:
      Intent intent = new Intent(this.activity, LoginActivity.class);
      this.activity.startActivity(intent);
      // The cookie is emptied after the login screen is started; this fragment's activity is not
      // finished here.
      this.appDataManager.setCookie("");
      break;
    default:
      break;
    }
  }
}
