package fi.elvelix.a1.a.h;

import fi.elvelix.a1.system.utils.ConnectorJava;

/**
 * The connector that ModemConfig loads by this name: opens connections through the Generic Connection Framework.
 */
public class c extends ConnectorJava {
}
