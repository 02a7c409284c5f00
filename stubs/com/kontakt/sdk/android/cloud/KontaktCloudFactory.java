// Stand-in for the Kontakt.io Android SDK (not served by Maven Central): there is no Kontakt cloud here, so every
// request ends in onError.
package com.kontakt.sdk.android.cloud;

import com.kontakt.sdk.android.cloud.response.CloudCallback;
import com.kontakt.sdk.android.cloud.response.CloudError;
import com.kontakt.sdk.android.cloud.response.paginated.Configs;
import com.kontakt.sdk.android.common.model.Config;

public class KontaktCloudFactory {
    public static KontaktCloudFactory create() {
        return new KontaktCloudFactory();
    }

    public KontaktCloudFactory configs() {
        return this;
    }

    public KontaktCloudFactory devices() {
        return this;
    }

    public KontaktCloudFactory secure() {
        return this;
    }

    public KontaktCloudFactory withIds(String... ids) {
        return this;
    }

    public KontaktCloudFactory applySecureConfigs(Config... configs) {
        return this;
    }

    public void execute(CloudCallback<Configs> callback) {
        callback.onError(new CloudError("Kontakt cloud not available"));
    }
}
