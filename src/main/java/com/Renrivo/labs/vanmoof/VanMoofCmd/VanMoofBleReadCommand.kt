/*
 * A read with no payload, built from UUID strings; a malformed string throws when the command is
 * constructed.
 */
package com.renrivo.labs.vanmoof.VanMoofCmd

import android.os.ParcelUuid

class VanMoofBleReadCommand(serviceUuid: String, characteristic: String, useEncryption: Boolean) :
    VanMoofBleCommand(0, ParcelUuid.fromString(serviceUuid), ParcelUuid.fromString(characteristic), null, useEncryption)
