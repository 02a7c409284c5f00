// Stand-in for com.amazon.identity.auth.device.api.workflow.RequestContext of the Login with Amazon SDK
// (sign-in is not part of this build): the login flow's context, resumed with the login screen.
package com.amazon.identity.auth.device.api.workflow;

public class RequestContext {
    public void onResume() {
    }
}
