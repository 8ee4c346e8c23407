// Stand-in for a USB serial device (hardware that can't be had here): a SerialPort that gives
// back everything written to it, as a device in loopback would. Tests open it through the port
// managers' SerialPort.Opener while Robolectric's UsbManager shadow lists a device.
package standin;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import serial.SerialPort;

public class EchoSerialPort implements SerialPort {

    private final LinkedBlockingQueue<Byte> pending = new LinkedBlockingQueue<>();

    @Override
    public void write(byte[] data) {
        for (byte b : data) {
            pending.add(b);
        }
    }

    @Override
    public int read(byte[] buffer, int timeoutMs) {
        try {
            Byte first = pending.poll(timeoutMs, TimeUnit.MILLISECONDS);
            if (first == null) {
                return 0;
            }
            buffer[0] = first;
            int count = 1;
            Byte next;
            while (count < buffer.length && (next = pending.poll()) != null) {
                buffer[count++] = next;
            }
            return count;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    @Override
    public void close() {
        pending.clear();
    }
}
