/*
 * Menu that filters separators as entries are added, so no separator is placed first, twice in a
 * row, or last, and that on start drops API-dependent items when the current device lacks the API
 * they need. Each separator is held as pending and inserted only when a later non-separator entry
 * arrives. start asks a remote DeviceManager for the device's registration, then its adapter for
 * the boot class path. The connection and id holder must be set before start runs.
 */
package com.sun.jme.toolkit.ui.util;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.RegistrationData;
import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;
import com.sun.jme.toolkit.deviceadapter.api.DeviceProperties;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class Menu extends JMenu {

    /**
     * True once an entry has been added since the last separator, so a separator is accepted.
     */
    private boolean allowSeparator = false;
    /**
     * Separator waiting to be inserted before the next entry; one that never gets a follower is
     * never added.
     */
    private JSeparator pendingSeparator = null;
    private AtomicInteger deviceIdHolder;
    private ObjectServerConnection deviceManagerConnection;

    public void setDeviceManagerConnection( final ObjectServerConnection objectServerConnection ) {
        this.deviceManagerConnection = objectServerConnection;
    }

    public void setDeviceId( final AtomicInteger deviceIdHolder ) {
        this.deviceIdHolder = deviceIdHolder;
    }

    public void setTextProperty( final String property ) {
        ToolkitResources.setLocalizedText( this, localizedValue( property ) );
    }

    public void setToolTipTextProperty( final String property ) {
        setToolTipText( localizedValue( property ) );
    }

    protected String localizedValue( final String key ) {
        return ToolkitResources.getString( key.trim() );
    }

    public void setMnemonicChar( final char c ) {
        setMnemonic( c );
    }

    /**
     * Removes API dependent items whose APIs are not on the device's boot class path,
     * then drops trailing and doubled separators.
     */
    public void start() {
        // A snapshot of the children, so removing items inside the loop does not shift the
        // indices.
        final Component[] kids = getMenuComponents();

        for( int i = 0; i < kids.length; i++ ) {
            if( kids[ i ] instanceof APIDependentMenuItem ) {
                boolean add = false;

                DeviceProperties dprops = null;
                try {
                    // Lookup is repeated for each API-dependent item; any failure is printed and
                    // leaves dprops null.
                    final DeviceManager manager = deviceManagerConnection.findObject( DeviceManager.class, "DeviceManager" );
                    final RegistrationData data = manager.getDeviceRegistration( deviceIdHolder.get() );
                    final DeviceAdapter adapter = deviceManagerConnection.findObject( DeviceAdapter.class, data.getAdapter() );
                    dprops = adapter.getDeviceProperties( deviceIdHolder.get() );
                } catch( Exception e ) {
                    e.printStackTrace();
                }

                // Null properties leave add false, so the item is removed.
                if( dprops != null ) {
                    String[] cp = dprops.getBootClassPath();
                    ArrayList apis = new ArrayList();
                    // API name is the jar file name without directory and extension
                    for( int j = 0; j < cp.length; j++ ) {
                        int index = cp[ j ].lastIndexOf( "/" );
                        if( index != -1 ) {
                            String s = cp[ j ].substring( index + 1 );
                            index = s.lastIndexOf( "." );
                            if( index != -1 ) {
                                apis.add( s.substring( 0, index ) );
                            }
                        }
                    }
                    final HashSet apiset = new HashSet( apis );
                    final APIDependentMenuItem adi = (APIDependentMenuItem) kids[ i ];
                    String[] requires = adi.getAPIName();

                    // Any single required API present keeps the item.
                    for( int j = 0; j < requires.length; j++ ) {
                        if( apiset.contains( requires[ j ] ) ) {
                            add = true;
                            break;
                        }
                    }
                }
                if( !add ) {
                    remove( kids[ i ] );
                }
            }
        }
        // Second pass after removals, which can leave separators adjacent or at the end.
        final Component[] kids2 = getMenuComponents();
        for( int j = 0; j < kids2.length; j++ ) {
            if( kids2[ j ] instanceof JSeparator ) {
                // A separator at the end is removed, and so is a separator followed by another, so
                // only the last of a run remains before an entry. For instance three in a row
                // before an item leave one. A separator at the very start is not touched.
                if( j == kids2.length - 1 ) {
                    remove( kids2[ j ] );
                } else if( kids2[ j + 1 ] instanceof JSeparator ) {
                    remove( kids2[ j ] );
                }

            }
        }
    }

    /**
     * Each entry first flushes the pending separator and then allows a new one.
     */
    public JMenuItem add( final JMenuItem menuItem ) {
        processPendingSeparator();
        allowSeparator = true;
        return super.add( menuItem );
    }

    /**
     * A separator is queued only when allowed, so one at the start or right after another returns
     * null and is dropped.
     */
    public Component add( final Component component ) {
        if( component instanceof JSeparator ) {
            if( allowSeparator ) {
                allowSeparator = false;
                pendingSeparator = (JSeparator) component;
                return component;
            } else {
                return null;
            }
        } else {
            processPendingSeparator();
            allowSeparator = true;
            return super.add( component );
        }
    }

    /**
     * For example, addSeparator twice and then add(item) inserts one separator before the item.
     */
    public void addSeparator() {
        if( allowSeparator ) {
            allowSeparator = false;
            pendingSeparator = new JSeparator();
        }
    }

    public JMenuItem add( final String s ) {
        processPendingSeparator();
        allowSeparator = true;
        return super.add( s );
    }


    /**
     * Uses super.add so the separator is not filtered again by the override.
     */
    private void processPendingSeparator() {
        if( pendingSeparator != null ) {
            super.add( pendingSeparator );
            pendingSeparator = null;
        }
    }
}
