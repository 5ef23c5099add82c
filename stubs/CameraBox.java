// Stand-in for the camera box, which is a device on Wi-Fi: it does the box's work on 127.0.0.1 so
// the app can run and be tested here. It takes the app's link on ConnectServer's port, TCP for a
// Stable link and UDP for a Quick one, logs each command it gets (LINK, SIZE w h, CAMERA c a,
// STOP) as "<tcp|udp> <command>", and sends JPEG frames of a plain picture, whose colour changes
// from frame to frame, at the size last asked: on TCP each behind its 4-byte length, on UDP one a
// datagram. Run: java stubs/CameraBox.java
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class CameraBox {
    static final int PORT = 8600;
    static final int FRAME_MILLIS = 100;
    static volatile int width = 352, height = 288;
    static int frameCount;
    static final Set<SocketAddress> udpPeers = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        ServerSocket tcp = new ServerSocket(PORT, 8, lo);
        DatagramSocket udp = new DatagramSocket(PORT, lo);
        log("box listening on " + lo.getHostAddress() + ":" + PORT + " (tcp, udp)");
        new Thread(() -> udpCommands(udp)).start();
        new Thread(() -> udpFrames(udp)).start();
        while (true) {
            Socket link = tcp.accept();
            new Thread(() -> tcpFrames(link)).start();
            new Thread(() -> tcpCommands(link)).start();
        }
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static void command(String transport, String line) {
        String[] words = line.trim().split(" ");
        if (words[0].equals("SIZE")) {
            width = Integer.parseInt(words[1]);
            height = Integer.parseInt(words[2]);
        }
        log(transport + " " + line.trim());
    }

    /** A plain picture at the size last asked: blue, with a green part that changes each frame. */
    static synchronized byte[] frame() throws IOException {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0, (frameCount++ * 16) % 256, 255));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    static void tcpCommands(Socket link) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                command("tcp", line);
            }
            link.close();
        } catch (IOException e) {
            // the link is gone
        }
        log("tcp closed");
    }

    static void tcpFrames(Socket link) {
        try {
            DataOutputStream out = new DataOutputStream(link.getOutputStream());
            while (true) {
                byte[] frame = frame();
                out.writeInt(frame.length);
                out.write(frame);
                out.flush();
                Thread.sleep(FRAME_MILLIS);
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
    }

    static void udpCommands(DatagramSocket udp) {
        DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
        while (true) {
            try {
                udp.receive(p);
                String line = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
                if (line.equals("LINK")) {
                    udpPeers.add(p.getSocketAddress());
                } else if (line.equals("STOP")) {
                    udpPeers.remove(p.getSocketAddress());
                }
                command("udp", line);
            } catch (IOException e) {
                log("udp got " + e);
            }
        }
    }

    static void udpFrames(DatagramSocket udp) {
        while (true) {
            try {
                for (SocketAddress peer : udpPeers) {
                    byte[] frame = frame();
                    udp.send(new DatagramPacket(frame, frame.length, peer));
                }
                Thread.sleep(FRAME_MILLIS);
            } catch (IOException | InterruptedException e) {
                log("udp got " + e);
            }
        }
    }
}
