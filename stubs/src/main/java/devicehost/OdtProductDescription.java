// Stand-in for the device runtime's OdtProductDescription object: the device's product descriptor and instance id, the settings odt.product.descriptor and odt.product.instance.
package devicehost;

import com.sun.jme.services.productdesc.ProductDescription;
import com.sun.jme.services.productdesc.ProductDescriptor;
import com.sun.jme.services.productdesc.ProductInstanceId;
import com.sun.midp.main.Configuration;

public final class OdtProductDescription implements ProductDescription {

    public ProductDescriptor getDescriptor() {
        return new ProductDescriptor(Configuration.getProperty("odt.product.descriptor"));
    }

    public ProductInstanceId getInstanceId() {
        return new ProductInstanceId(Configuration.getProperty("odt.product.instance"));
    }
}
