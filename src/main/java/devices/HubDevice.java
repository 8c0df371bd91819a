package devices;

/**
 * A TV found on the network. Two devices are the same TV when they share address and port; the
 * name may change.
 */
public class HubDevice {
    private final String name;
    private final String address;
    private final int port;

    public HubDevice(String name, String address, int port) {
        this.name = name;
        this.address = address;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof HubDevice)) {
            return false;
        }
        HubDevice device = (HubDevice) other;
        return port == device.port && address.equals(device.address);
    }

    @Override
    public int hashCode() {
        return address.hashCode() * 31 + port;
    }

    @Override
    public String toString() {
        return name;
    }
}
