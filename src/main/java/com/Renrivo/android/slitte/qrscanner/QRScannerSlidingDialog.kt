package com.Renrivo.android.slitte.qrscanner
