package fi.elvelix.b.a.c;

import fi.elvelix.cop2.CopContext;

/**
 * The platform context under the name SyswManager loads.
 */
public class l extends CopContext {
}
