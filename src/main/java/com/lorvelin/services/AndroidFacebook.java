/*
 * Bridges native code to the Facebook Android SDK: static entry points log in and out, check
 * likes, post to the feed and fetch the user and friend list, and results go back through native
 * instance methods called on the single mInstance. SetupService must run first, since it stores
 * the Activity, creates mInstance and its status callback, and restores or creates the active
 * Session. Graph requests are built on the activity's UI thread and run asynchronously, and their
 * callbacks forward results to native code. Session state changes reach SessionStatusCallback,
 * which reports the login and starts the me request, which then starts the friends request.
 */
package com.lorvelin.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.lorvelin.utils.Common;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class AndroidFacebook {
	/**
	 * Receiver for every native callback; replaced on each SetupService call.
	 */
	static AndroidFacebook mInstance = null;
	/**
	 * Activity used for UI-thread posting, dialogs, session creation and link opening; null until
	 * SetupService runs.
	 */
	static Activity context = null;
	private static final String TAG = "AndroidFacebook";
	/**
	 * Created by the constructor as an inner-class instance, so its calls to loginComplete and
	 * connectionComplete reach the AndroidFacebook that created it.
	 */
	private static Session.StatusCallback statusCallback = null;
	
	private AndroidFacebook(){
		statusCallback = new SessionStatusCallback();
	}
	
	/**
	 * Always replaces mInstance, context and the status callback, but leaves an already active
	 * session as it is.
	 */
	public static void SetupService (Bundle savedInstanceState, Activity context) { 		
		mInstance = new AndroidFacebook();
		AndroidFacebook.context = context;
				
		Session session = Session.getActiveSession();
	    // Only when no session is active yet: restore one from the saved state if there is one,
	    // otherwise create a new one, then make it active.
	    if (session == null) {
	        if (savedInstanceState != null) 
	            session = Session.restoreSession(context, null, statusCallback, savedInstanceState);
	        
	        if (session == null)
	            session = new Session(context);
	        
	        Session.setActiveSession(session);
	                
	        // A cached token was loaded, so the session is opened for read without login UI, and
	        // state changes report through statusCallback.
	        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
	        {
	        	Session.OpenRequest openRequest = new Session.OpenRequest(context).setCallback(statusCallback);
				session.openForRead(openRequest);
	        }	
	    }
	}
	
	public static void fbLogin() { 	
		Session session = Session.getActiveSession();			
        // An opened or closed session is not reopened here; openActiveSession is called with login
        // UI allowed and passes no extra permissions, while a session that is only created is
        // opened with the like and friend-list read permissions.
        if (session.isOpened() || session.isClosed()) {
        	Session.openActiveSession(context, true, statusCallback);
        } else {
        	Session.OpenRequest openRequest = new Session.OpenRequest(context).setCallback(statusCallback).setPermissions(Arrays.asList("user_likes", "read_friendlists"));
            session.openForRead(openRequest);
        }   
	}
	
	public static void fbLogout() { 			
		Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            // Also clears the cached token, so a later SetupService does not find
            // CREATED_TOKEN_LOADED.
            session.closeAndClearTokenInformation();
        }		
	}   
    
    public static String getAppId()	{
    	String result;
    	Session session = Session.getActiveSession();		
		
		// The empty string stands for no active session.
		if(session != null)
			result = session.getApplicationId();		
		else
			result = "";
		
		return result;
    }
     
	/**
	 * synchronize decides whether the me request also calls facebookIdReady; addFriend,
	 * connectionComplete and the friend fetch run either way.
	 */
	public static void InvokeMeRequest(Boolean synchronize) {
		GetFacebookId(synchronize);
	}
	
	public static String getAccessToken() {
		String result;
		Session session = Session.getActiveSession();		
		
		if(session != null)
			result = session.getAccessToken();		
		else
			result = "";
		
		return result;
	}
	
	/**
	 * Expiry in milliseconds since the epoch, from Date.getTime(); 0 when there is no active
	 * session.
	 */
	public static long getExpirationDate() {
		long result;
		Session session = Session.getActiveSession();
		
		if(session != null)
			result = session.getExpirationDate().getTime();
		else
			result = 0;
		
		return result;
	}
	
	/**
	 * False without an active session, otherwise whether that session is opened.
	 */
	public static boolean logged() {
		boolean result;
		Session session = Session.getActiveSession();
		
		if(session != null)
			result = session.isOpened();
		else
			result = false;
		
		return result;
	}
	
	public static void isLiked(final String objectId) {
		// Does nothing unless logged in; when it does run, the native result arrives later from
		// the request callback.
		context.runOnUiThread(new Runnable() {
		              public void run() {
		            	  if(logged()) {
		            		  String path = "/me/likes";
		            		  Bundle parameters = new Bundle();
		            		  parameters.putString("fields", "id");
		            		  // Filters /me/likes by target_id, and the callback treats a
		            		  // non-empty data array as liked; fields=id limits the reply to ids.
		            		  parameters.putString("target_id", objectId);
		            		  
		            		  Request request = new Request(Session.getActiveSession(), path, parameters, null, new Request.Callback() {
			            	
		            			  public void onCompleted(Response response) {
		            				    // a failed request carries no graph object
			            				JSONArray data = response.getGraphObject() != null ? (JSONArray) response.getGraphObject().getProperty("data") : null;
			            				// On an error data is null, so hasLiked is false, and
			            				// succeeded separately reports whether the request failed.
			            				mInstance.isLiked(objectId, data != null && data.length() != 0, response.getError() == null);   				            	
		            			  }
		            		  });
		            		  request.executeAsync();
		            	  }  
		              }
		});
	}
	
	/**
	 * Native overload that receives the like check result on mInstance.
	 */
	final native void isLiked(String objectId, boolean hasLiked, boolean succeeded);
	
	public static void openLinkForLike(String url, String objectId) { 

		if(Common.isApplicationIstalledByPackageName(context, "com.facebook.katana")) {
		    String uri = "fb://profile/" + objectId;		    
		    Common.openWebSite(context, uri);						    	
		} else {						
		    Common.openWebSite(context, url);
		}  
	}
	
	public static void postMessage(final String message) {
		context.runOnUiThread(new Runnable() {
		              public void run() {
		            	  if(logged()) {
		            		  String img = "http://www.studio.example/DarkLands/";
		            		  // nextInt(3) yields 0, 1 or 2, picking one of three pictures; for
		            		  // example 1 gives demon.png.
		            		  int randValue = new Random().nextInt(3);
		            		  
		            		  if(randValue == 0)
		            			  img += "dwarf.png";
		            		  else if(randValue == 1)
		            			  img += "demon.png";
		            		  else
		            			  img += "undead.png";
		            		  
		            		  String pageName = "Dark Lands";
		            		  String caption = "studio.example/dark-lands";
		            		  WebDialog dialog = null;		            		  
		            		  Bundle params = new Bundle();
		            		  params.putString("name", pageName);
		            		  params.putString("caption", caption);	
		            		  params.putString("description", message);		            		  
		            		  params.putString("link", "http://www.studio.example/dark-lands");
		            		  params.putString("picture", img);
		            		  // The completion maps outcomes to postMessageResult(postId,
		            		  // succeeded, canceled): a post with an id gives (id, true, false)
		            		  // and a success alert, completion without post_id gives ("", true,
		            		  // false), cancellation gives ("", true, true), and any other error
		            		  // gives ("", false, true) and an error alert.
		            		  dialog = (new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
							    	    @Override
							    	    public void onComplete(Bundle values, FacebookException error) {						    	        						    	        
							    	        if (error == null) {							    	            
							    	            String postId = values.getString("post_id");
							    	            if (postId != null) {
							    	            	mInstance.postMessageResult(postId, true, false);
							    	           		new AlertDialog.Builder(context)
										        	   .setMessage("Posting successful.")
										        	   .setTitle("Result")
										        	   .setNeutralButton("OK", new DialogInterface.OnClickListener() {						        	   						        	   	   
														@Override
														public void onClick(DialogInterface dialog, int which) {}
										        	   }).show();													    							    							    							    		
							    	            } 
							    	            else {
							    	            	mInstance.postMessageResult("", true, false);
							    	            }							    	        
							    	        } else if (error instanceof FacebookOperationCanceledException) {							    	        	
							    	        	mInstance.postMessageResult("", true, true);
							    	        } 							    	        
							    	        else {
							    	        	mInstance.postMessageResult("", false, true);
							    	        	new AlertDialog.Builder(context)
										        	   .setMessage("Some error occured during posting.")
										        	   .setTitle("Result")
										        	   .setNeutralButton("OK", new DialogInterface.OnClickListener() {						        	   						        	   	   
														@Override
														public void onClick(DialogInterface dialog, int which) {}
										        	   }).show();	
							    	        }
							    	    }

									}).build();
							    dialog.show();
		            	  }      	                          
		              }
		});
	}
	
	/**
	 * Native receiver for the feed dialog outcome.
	 */
	final native void postMessageResult(String postId, boolean succeeded, boolean canceled);
	
    /**
     * Requests the logged-in user's profile; on success it reports the user through
     * facebookIdReady when synchronize is set, and always adds the user to the friend list through
     * addFriend.
     */
    private static void GetFacebookId(final Boolean synchronize) {
    	context.runOnUiThread(new Runnable() {
              public void run() {
                  if (logged()) {
                      Request request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {                      	
						public void onCompleted(GraphUser user, Response response) {							
							if(response.getError() == null) {
								Log.i(AndroidFacebook.TAG, "Me request complete: " + user.getId());								
								if(synchronize)
									mInstance.facebookIdReady(user.getId(), user.getName());
								
								mInstance.addFriend(user.getId(), user.getName());								
							}								
							
							// connectionComplete fires whether or not the request failed, and the
							// friend fetch starts in both cases.
							mInstance.connectionComplete(response.getError() == null);
							FeedFriends();
						}
					});
                      request.executeAsync();
                  }  
              }
          }
  	);   	    	    
    }
    
    /**
     * Passes each friend to addFriend; completeFriends is called only after a successful response,
     * so after a failure native code gets no completion call.
     */
    static void FeedFriends() {
    	context.runOnUiThread(new Runnable() {
            public void run() {
                if (logged()) {
                    Request request = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
                    	public void onCompleted(List<GraphUser> users, Response response) {							
							if(response.getError() == null) {
								for(GraphUser user : users)
									mInstance.addFriend(user.getId(), user.getName());
																
								mInstance.completeFriends();
							}							
						}
					});
                    request.executeAsync();
                }  
            }
        }
	);
    }
    
    /**
     * Native callbacks called on mInstance; they are implemented outside Java.
     */
    final native void facebookIdReady(String facebookId, String name);
    
    final native void addFriend(String facebookId, String name);
    
    final native void completeFriends();
    
    final native void connectionComplete(boolean connected);
    
    /**
     * Called from OnResume.
     */
    private native void onAppForeground();
    
    /**
     * Called by SessionStatusCallback on every state change.
     */
    private native void loginComplete(boolean opened, boolean loginFailed);
    
    /**
     * On every session state change it reports opened and failed to native code, then either
     * reports a failed connection or starts the me request with synchronize set; that request does
     * nothing unless the session is opened.
     */
    private class SessionStatusCallback implements Session.StatusCallback {

    	@Override
        public void call(Session session, SessionState state, 
            Exception exception) {        	
    		Log.i(TAG, "Session state changed: " + state.name());            
            loginComplete(state.isOpened(), state == SessionState.CLOSED_LOGIN_FAILED);
            
            if(state == SessionState.CLOSED_LOGIN_FAILED)    
            	connectionComplete(false);
            else {            	
                GetFacebookId(true);                
            }
    	}
    }
    
    /**
     * OnStart and OnStop add and remove the shared status callback on the active session.
     */
    public static void OnStart() {
    	Session session = Session.getActiveSession();
    	if(session != null)
    		session.addCallback(AndroidFacebook.statusCallback);
    }
    
    public static void OnStop() {
    	Session session = Session.getActiveSession();
    	if(session != null)
    		session.removeCallback(AndroidFacebook.statusCallback);
    }
    
    /**
     * Saves the session into outState, so SetupService can restore it when the activity is
     * recreated.
     */
    public static void OnSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        if(session != null)
        	Session.saveSession(session, outState);
    }
    
    /**
     * Passes the activity result to the session, so an open that is in progress can complete.
     */
    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {    	
    	Session session = Session.getActiveSession();
    	if(session != null)
    		session.onActivityResult(AndroidFacebook.context, requestCode, resultCode, data);
	}

	/**
	 * Needs SetupService first, since it uses mInstance.
	 */
	public static void OnResume() {    	
    	mInstance.onAppForeground();    	
    }
}
