// Stand-in for com.microsoft.identity.client.IPublicClientApplication of MSAL: Azure sign-in is not part
// of this build; only the creation listener the app implements.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {
    interface IMultipleAccountApplicationCreatedListener {
        void onCreated(IMultipleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
