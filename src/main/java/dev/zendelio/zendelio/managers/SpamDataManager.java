/*
 * Keeps per-player chat state in a concurrent map keyed by UUID and offers duplicate-message and
 * cooldown checks on that state. Callers fetch a PlayerChatData with getData, which creates one on
 * first use, and then call its check methods. Entries stay until clearPlayer or clearAll removes
 * them.
 */
package dev.zendelio.zendelio.managers;

import dev.zendelio.zendelio.ZendeLio;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages spam detection data for all players.
 */
public class SpamDataManager {
    
    private final ZendeLio plugin;
    private final Map<UUID, PlayerChatData> playerData = new ConcurrentHashMap<>();
    
    public SpamDataManager(ZendeLio plugin) {
        this.plugin = plugin;
    }
    
    public PlayerChatData getData(UUID uuid) {
        // computeIfAbsent creates the entry atomically, so concurrent first lookups for one UUID
        // get the same instance.
        return playerData.computeIfAbsent(uuid, k -> new PlayerChatData());
    }
    
    public boolean clearPlayer(UUID uuid) {
        // Returns true only if the player had an entry.
        return playerData.remove(uuid) != null;
    }
    
    public void clearAll() {
        playerData.clear();
    }
    
    public int getTrackedCount() {
        return playerData.size();
    }
    
    public static class PlayerChatData {
        private String lastMessage = "";
        private int duplicateCount = 0;
        private long lastMessageTime = 0;
        private long duplicateWindowStart = 0;
        
        /**
         * Returns true once a repeat of the last distinct message (trimmed, case-insensitive) is
         * seen maxRepeats times within the window. With maxRepeats 2: first "hi" is stored with
         * count 0, the next "hi" gives 1, and a third gives 2 and returns true.
         */
        public boolean checkDuplicate(String message, int maxRepeats, int windowSeconds) {
            long now = System.currentTimeMillis();
            long windowMs = windowSeconds * 1000L;
            
            // Normalize messages for comparison
            String normalizedNew = message.trim().toLowerCase();
            String normalizedLast = lastMessage.trim().toLowerCase();
            
            // Reset if outside window
            if (now - duplicateWindowStart > windowMs) {
                duplicateCount = 0;
                duplicateWindowStart = now;
            }
            
            // Check if same as last message
            if (normalizedNew.equals(normalizedLast)) {
                duplicateCount++;
                if (duplicateCount >= maxRepeats) {
                    return true;
                }
            } else {
                duplicateCount = 0;
                duplicateWindowStart = now;
                // The stored message changes only when a different message arrives.
                lastMessage = message;
            }
            
            return false;
        }
        
        public boolean checkCooldown(long delayMs) {
            long now = System.currentTimeMillis();
            
            // Returns early without updating the timestamp, so blocked messages do not extend the
            // wait.
            if (now - lastMessageTime < delayMs) {
                return true; // Too fast
            }
            
            lastMessageTime = now;
            return false;
        }
        
        public String getLastMessage() {
            return lastMessage;
        }
        
        public void setLastMessage(String lastMessage) {
            this.lastMessage = lastMessage;
        }
        
        public long getLastMessageTime() {
            return lastMessageTime;
        }
        
        public void updateLastMessageTime() {
            this.lastMessageTime = System.currentTimeMillis();
        }
    }
}
