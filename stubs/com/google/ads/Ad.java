/* Stand-in for the old AdMob SDK (com.google.ads): the ad type the listener receives. */
package com.google.ads;

public interface Ad {
}
