/*
 * Sets one player's view of the world border by building a server-internal border object through
 * reflection and sending it inside a border-initialization packet over that player's network
 * connection. The first call to setBorder or isAvailable runs init, which probes lists of
 * candidate class names and method names, caches the classes, methods and field it finds in static
 * fields, and sets available. If discovery failed, the player is null or sending throws, the code
 * falls back to the Bukkit WorldBorder of the player's world. That fallback changes the border for
 * the whole world, not for one player.
 */
package com.renvovel.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Player;

public class WorldBorderPacket {

   /**
    * Candidate names for the server's border class, tried in order with the first loadable name
    * winning, so the unversioned name takes priority over the versioned package names.
    */
   private static final String[] WORLD_BORDER_CLASS_PATHS = new String[]{
      "net.minecraft.world.level.border.WorldBorder",
      "net.minecraft.server.v1_20_R1.WorldBorder",
      "net.minecraft.server.v1_20_R2.WorldBorder",
      "net.minecraft.server.v1_20_R3.WorldBorder",
      "net.minecraft.server.v1_21_R1.WorldBorder",
      "net.minecraft.server.v1_21_R2.WorldBorder",
      "net.minecraft.server.v1_21_R3.WorldBorder",
      "net.minecraft.server.v1_22_R1.WorldBorder",
      "net.minecraft.server.v1_23_R1.WorldBorder",
      "net.minecraft.server.v1_24_R1.WorldBorder",
      "net.minecraft.server.v1_25_R1.WorldBorder",
      "net.minecraft.server.v1_26_R1.WorldBorder",
      "net.minecraft.server.v1_26_R2.WorldBorder"
   };

   /**
    * Candidate names for the packet class that carries a full border state, tried with the same
    * first-match rule.
    */
   private static final String[] INIT_BORDER_PACKET_PATHS = new String[]{
      "net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket",
      "net.minecraft.network.protocol.game.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_20_R1.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_20_R2.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_20_R3.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_21_R1.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_21_R2.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_21_R3.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_22_R1.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_23_R1.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_24_R1.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_25_R1.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_26_R1.PacketPlayOutWorldBorder",
      "net.minecraft.server.v1_26_R2.PacketPlayOutWorldBorder"
   };

   /**
    * Candidate packet interface names, used only while choosing the send method; each name that
    * loads is tested against that method's parameter type.
    */
   private static final String[] PACKET_INTERFACE_PATHS = new String[]{
      "net.minecraft.network.protocol.Packet",
      "net.minecraft.network.protocol.game.IClientboundPacket",
      "net.minecraft.server.v1_20_R1.Packet",
      "net.minecraft.server.v1_20_R2.Packet",
      "net.minecraft.server.v1_20_R3.Packet",
      "net.minecraft.server.v1_21_R1.Packet",
      "net.minecraft.server.v1_21_R2.Packet",
      "net.minecraft.server.v1_21_R3.Packet"
   };

   /**
    * Discovery results cached for every later setBorder call; each may stay null if its lookup
    * failed.
    */
   private static Class<?> worldBorderClass;
   private static Class<?> initBorderPacketClass;
   private static Class<?> packetInterface;
   private static Method setCenterMethod;
   private static Method setSizeMethod;
   private static Method getHandleMethod;
   private static Field connectionField;
   private static Method sendPacketMethod;

   /**
    * initialized guards discovery; available becomes true only once a send method was found, and
    * it gates the packet path in setBorder.
    */
   private static boolean initialized = false;
   private static boolean available = false;

   /**
    * Runs at most once, unless no player was online to finish it. The flag is set before any
    * lookup, so a failed discovery is never retried and available stays false.
    */
   private static void init() {
      if (initialized) return;
      initialized = true;
      try {
         // Each loop stops at the first name that loads; a ClassNotFoundException just moves on to
         // the next candidate.
         for (String path : WORLD_BORDER_CLASS_PATHS) {
            try {
               worldBorderClass = Class.forName(path);
               break;
            } catch (ClassNotFoundException e) {
            }
         }
         for (String path : INIT_BORDER_PACKET_PATHS) {
            try {
               initBorderPacketClass = Class.forName(path);
               break;
            } catch (ClassNotFoundException e) {
            }
         }
         // If either class is missing, available stays false and setBorder always takes the
         // fallback.
         if (worldBorderClass == null || initBorderPacketClass == null) return;

         // Tries the readable name first, then the short name a; the two overloads named a are
         // told apart only by their parameters, (double, double) here and (double) below.
         try {
            setCenterMethod = worldBorderClass.getMethod("setCenter", double.class, double.class);
         } catch (NoSuchMethodException e) {
            try { setCenterMethod = worldBorderClass.getMethod("a", double.class, double.class); } catch (NoSuchMethodException e2) {}
         }
         try {
            setSizeMethod = worldBorderClass.getMethod("setSize", double.class);
         } catch (NoSuchMethodException e) {
            try { setSizeMethod = worldBorderClass.getMethod("a", double.class); } catch (NoSuchMethodException e2) {}
         }
         // Missing setters end discovery with available still false.
         if (setCenterMethod == null || setSizeMethod == null) return;

         // getCraftPlayerClass can return null; the getMethod call then throws, and the outer
         // catch sets available to false.
         Class<?> craftPlayerClass = getCraftPlayerClass();
         getHandleMethod = craftPlayerClass.getMethod("getHandle");
         // An online player's handle is used to discover the connection field and send method
         Player onlinePlayer = Bukkit.getOnlinePlayers().stream().findFirst().orElse(null);
         // With no player online the lookup cannot finish, so it is left for the next call.
         if (onlinePlayer == null) { initialized = false; return; }
         Object handle = getHandleMethod.invoke(onlinePlayer);
         if (handle != null) {
            Class<?> handleClass = handle.getClass();
            // Takes the first public field whose type name contains one of the three substrings;
            // getFields lists only public fields, inherited ones included.
            for (Field field : handleClass.getFields()) {
               if (field.getType().getName().contains("PlayerConnection") || field.getType().getName().contains("ServerGamePacketListener") || field.getType().getName().contains("network")) {
                  connectionField = field; break;
               }
            }
            // If no type name matched, tries public fields named connection and then b.
            if (connectionField == null) {
               try { connectionField = handleClass.getField("connection"); } catch (NoSuchFieldException e) {
                  try { connectionField = handleClass.getField("b"); } catch (NoSuchFieldException e2) {}
               }
            }
            if (connectionField != null) {
               Class<?> connectionClass = connectionField.getType();
               // Looks for a public method named send or a that takes exactly one parameter, the
               // shape of a send-packet call.
               for (Method method : connectionClass.getMethods()) {
                  if (method.getName().equals("send") || method.getName().equals("a")) {
                     Class<?>[] params = method.getParameterTypes();
                     if (params.length == 1) {
                        // For each interface name that loads, the method is accepted if its
                        // parameter type is a supertype of that interface or is any interface;
                        // packetInterface keeps the last class loaded here.
                        for (String iPath : PACKET_INTERFACE_PATHS) {
                           try {
                              packetInterface = Class.forName(iPath);
                              if (params[0].isAssignableFrom(packetInterface) || params[0].isInterface()) {
                                 sendPacketMethod = method; break;
                              }
                           } catch (ClassNotFoundException e) {}
                        }
                        // Stops scanning methods once one has been chosen.
                        if (sendPacketMethod != null) break;
                     }
                  }
               }
            }
         }
         // Only a found send method enables the packet path; a null handle leaves this false.
         available = sendPacketMethod != null;
      } catch (Exception e) {
         // Any reflective failure disables the packet path, and because initialized stays true it
         // is not retried.
         available = false;
      }
   }

   /**
    * Looks for the player implementation class first in the running server object's package plus
    * .entity, then under the unrelocated package name; returns null if neither loads.
    */
   private static Class<?> getCraftPlayerClass() {
      try {
         String packageName = Bukkit.getServer().getClass().getPackage().getName();
         return Class.forName(packageName + ".entity.CraftPlayer");
      } catch (ClassNotFoundException e) {
         try { return Class.forName("org.bukkit.craftbukkit.entity.CraftPlayer"); } catch (ClassNotFoundException e2) { return null; }
      }
   }

   /**
    * Sends the border to one player. Size is passed unchanged to the server setter on this path,
    * so the clamp in the fallback does not apply here.
    */
   public static void setBorder(Player player, double centerX, double centerZ, double size) {
      init();
      if (!available || player == null) {
         fallbackSetBorder(player, centerX, centerZ, size); return;
      }
      try {
         // Builds a fresh border object on each call, so no state is shared between players; it
         // needs an accessible no-argument constructor, otherwise the catch takes the fallback.
         Object border = worldBorderClass.getDeclaredConstructor().newInstance();
         setCenterMethod.invoke(border, centerX, centerZ);
         setSizeMethod.invoke(border, size);

         Object packet;
         // Prefers a constructor that takes the border class; otherwise it uses the first public
         // constructor, and any throw from that, including an empty constructor array, sends
         // control to the fallback.
         try {
            packet = initBorderPacketClass.getConstructor(worldBorderClass).newInstance(border);
         } catch (NoSuchMethodException e) {
            packet = initBorderPacketClass.getConstructors()[0].newInstance(border);
         }

         // Handle and connection are read on every call because they belong to the given player;
         // only the Field and Method objects are cached.
         Object handle = getHandleMethod.invoke(player);
         Object connection = connectionField.get(handle);
         sendPacketMethod.invoke(connection, packet);
      } catch (Exception e) {
         // Any failure, including an exception from the invoked send, changes the world's border
         // instead.
         fallbackSetBorder(player, centerX, centerZ, size);
      }
   }

   /**
    * Sends a border centered on 0,0 with size 6.0E7; if the fallback runs, its clamp cuts the size
    * to 5.9999968E7.
    */
   public static void resetBorder(Player player) {
      setBorder(player, 0.0, 0.0, 6.0E7);
   }

   /**
    * Changes the border of the player's whole world through the Bukkit API, so every player in
    * that world sees it; does nothing for a null player.
    */
   private static void fallbackSetBorder(Player player, double centerX, double centerZ, double size) {
      if (player == null) return;
      World world = player.getWorld();
      WorldBorder wb = world.getWorldBorder();
      wb.setCenter(centerX, centerZ);
      // Caps the size, so a request of 6.0E7 from resetBorder becomes 5.9999968E7 while smaller
      // sizes pass through unchanged.
      wb.setSize(Math.min(size, 5.9999968E7));
   }

   /**
    * Runs discovery on the first call; while no player is online it reports false and tries again
    * on the next call.
    */
   public static boolean isAvailable() {
      init();
      return available;
   }
}
