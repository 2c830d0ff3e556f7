package com.galsatia.jrc;

/**
 * Base class for all JRC activities.
 */
abstract class JRC_Activity {
}
