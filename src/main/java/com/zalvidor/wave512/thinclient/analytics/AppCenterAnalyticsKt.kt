package com.zalvidor.wave512.thinclient.analytics
