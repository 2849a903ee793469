package com.gartaria.android.device.device.impl.targetvariable

import com.gartaria.android.device.device.api.service.definition.BundleService

/**
 * Gives access to the variable bundles of a device through its bundle service.
 */
class BundleManager(val service: BundleService)
