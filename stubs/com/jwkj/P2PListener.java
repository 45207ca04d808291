// Stand-in for the IP-camera SDK's P2P event listener (the camera SDK is not available); no P2P events come.
package com.jwkj;

public class P2PListener {
}
