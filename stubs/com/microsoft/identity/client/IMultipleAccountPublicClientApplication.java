// Stand-in for com.microsoft.identity.client.IMultipleAccountPublicClientApplication of MSAL (Azure sign-in
// is not part of this build): the client the app keeps once created.
package com.microsoft.identity.client;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {
}
