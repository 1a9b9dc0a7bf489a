/*
 * Reads and writes the game's on/off preferences and difficulty through the MIDP record store,
 * opening it before each access and closing it afterwards. Public getters and setters catch every
 * exception, so callers get defaults (false, or difficulty 1) instead of errors.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Four one-byte settings live in the "Settings" store as records 1 to 4: vibra, sound, hints
 * and difficulty.
 */
public final class SettingsStore
{
  /**
   * Byte 0 is the stored value for enabled, byte 1 for disabled, and byte 2 holds the difficulty
   * to write; writeValue changes it in place.
   */
  private static final byte[] header = { 84, 70, 1 };
  private static RecordStore store = null;

  private static final void openStore()
    throws RecordStoreException
  {
    if (store == null)
      store = RecordStore.openRecordStore("Settings", true);
    // A fresh store is seeded with three enabled flags and the current difficulty byte, so later
    // reads and writes find records 1 to 4.
    if (store.getNumRecords() == 0)
    {
      store.addRecord(header, 0, 1);
      store.addRecord(header, 0, 1);
      store.addRecord(header, 0, 1);
      store.addRecord(header, 2, 1);
    }
  }

  private static final void closeStore()
    throws RecordStoreException
  {
    if (store != null)
    {
      store.closeRecordStore();
      store = null;
    }
  }

  public static final boolean isVibraEnabled()
  {
    try
    {
      // Any stored byte other than header[0], including a failed read, counts as disabled.
      boolean enabled = readValue(1) == header[0];
      return enabled;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  public static final boolean isSoundEnabled()
  {
    try
    {
      boolean enabled = readValue(2) == header[0];
      return enabled;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  public static final boolean isHintsEnabled()
  {
    try
    {
      return readValue(3) == header[0];
    }
    catch (Exception e)
    {
    }
    return false;
  }

  public static final int getDifficulty()
  {
    try
    {
      int v = readValue(4);
      return v;
    }
    catch (Exception e)
    {
    }
    // This is the fallback when reading fails; a record of the wrong length instead yields the 1
    // from readValue.
    return 1;
  }

  public static final void setVibraEnabled(boolean enabled)
  {
    try
    {
      writeValue(1, enabled, 1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static final void setSoundEnabled(boolean enabled)
  {
    try
    {
      writeValue(2, enabled, 1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static final void setHintsEnabled(boolean enabled)
  {
    try
    {
      // The score panel flag changes even if writing the setting then fails.
      ScorePanel.ready = enabled;
      if (!ScorePanel.ready)
        ScorePanel.clearPanel();
      writeValue(3, enabled, 1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static final void setDifficulty(int diff)
  {
    try
    {
      // The boolean is ignored for id 4; only num is stored.
      writeValue(4, false, diff);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.err.println("Can't set the difficulty level :(...");
    }
  }

  private static final void writeValue(int id, boolean value, int num)
    throws RecordStoreException
  {
    openStore();
    // The id is checked after opening, so the store is closed again before throwing.
    if ((id != 1) && (id != 2) && (id != 3) && (id != 4))
    {
      closeStore();
      throw new IllegalArgumentException("SettingsStore.setValue - invalid id: " + id);
    }
    if (id == 4)
    {
      header[2] = (byte)num;
      store.setRecord(id, header, 2, 1);
    }
    else if (value)
    {
      store.setRecord(id, header, 0, 1);
    }
    else
    {
      store.setRecord(id, header, 1, 1);
    }
    closeStore();
  }

  private static final int readValue(int id)
    throws RecordStoreException
  {
    openStore();
    byte ret = 1;
    if ((id != 1) && (id != 2) && (id != 3) && (id != 4))
    {
      closeStore();
      throw new IllegalArgumentException("SettingsStore.getValue - invalid id: " + id);
    }
    byte[] val;
    if (((val = store.getRecord(id)) != null) && (val.length == 1))
      ret = val[0];
    closeStore();
    return ret;
  }
}
