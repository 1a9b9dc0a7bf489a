/*
 * Saves the board and score as one record in the sg.db store and rebuilds the board from it.
 * saveGame packs each piece into three bytes, loadGame reads the raw record back, and restoreGame
 * decodes it onto the board, the pending queue and the difficulty setting. Each store operation
 * closes the store when it completes.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager
{
  private static RecordStore store = null;

  public static final void saveGame(PlayCanvas game)
  {
    // The count is kept in a byte because it is written as a single byte at offset 2.
    byte b = 0;
    int i = 0;
    while (i < Board.BOARD_SIZE)
    {
      int j = 0;
      while (j < Board.BOARD_SIZE)
      {
        if (Board.pieces[i][j] != null)
          b++;
        j++;
      }
      i++;
    }
    // layout: score (2 bytes, little endian), piece count, then 3 bytes per piece
    byte[] dat = new byte[3 + b * 3];
    short s = (short)GameController.getScore();
    dat[0] = (byte)(s & 0xFF);
    dat[1] = (byte)((s & 0xFF00) >>> 8);
    dat[2] = b;
    // k starts at 2 and is pre-incremented, so the first piece lands at offset 3.
    int k = 2;
    int i1 = 0;
    while (i1 < Board.BOARD_SIZE)
    {
      int j1 = 0;
      while (j1 < Board.BOARD_SIZE)
      {
        if (Board.pieces[i1][j1] != null)
        {
          Piece unit = Board.pieces[i1][j1];
          // Column goes in the low nibble and row in the high one: column 5, row 2 gives 0x25.
          dat[++k] = (byte)(unit.col | unit.row << 4);
          // A variant of -1 is written as high nibble 0xF, which restoreGame maps back to -1.
          dat[++k] = unit.variant > -1 ? (byte)(unit.type | unit.variant << 4) : (byte)(unit.type | 0xf0);
          if (unit.extra > -1)
            dat[++k] = (byte)unit.extra;
          else
            dat[++k] = 0xf;
          if ((game.pieces.pending != null) && (game.pieces.pending.contains(unit)))
            dat[k] |= (byte)0x80;
          // Third byte: the low nibble holds extra (0xF for -1), bit 7 marks pending, and bits 4
          // and 5 hold the difficulty, which every piece carries but only the first is read back.
          dat[k] |= (byte)((LevelGenerator.difficulty & 0x3) << 4);
        }
        j1++;
      }
      i1++;
    }
    try
    {
      writeRecord(dat);
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
  }

  public static final byte[] loadGame()
  {
    byte[] dat = null;
    try
    {
      if (store == null)
        store = RecordStore.openRecordStore("sg.db", true);
      if (store.getNumRecords() != 0)
        dat = store.getRecord(1);
      closeStore();
      return dat;
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  private static final void writeRecord(byte[] dat)
    throws RecordStoreException
  {
    store = RecordStore.openRecordStore("sg.db", true);
    try
    {
      // Only record 1 is used, so a new save replaces the previous one.
      if (store.getNumRecords() > 0)
        store.setRecord(1, dat, 0, dat.length);
      else
        store.addRecord(dat, 0, dat.length);
    }
    finally
    {
      closeStore();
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

  public static final boolean hasSavedGame()
  {
    try
    {
      if (store == null)
        store = RecordStore.openRecordStore("sg.db", true);
      if (store.getNumRecords() != 0)
      {
        closeStore();
        return true;
      }
      closeStore();
      return false;
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public static final int readHeaderShort(byte[] header)
  {
    if (header != null)
      return header[0] & 0xFF | (header[1] & 0xFF) << 8;
    return 0;
  }

  public static final int restoreGame(byte[] dat, PlayCanvas game)
  {
    if (dat == null)
      return 1;
    byte savedPieces = dat[2];
    int i = 0;
    while (i < savedPieces * 3)
    {
      Point p = new Point(dat[(i + 3)] & 0xF, (dat[(i + 3)] & 0xF0) >> 4);
      int type = dat[(i + 4)] & 0xF;
      int variant = (dat[(i + 4)] & 0xF0) >> 4;
      if (variant == 15)
        variant = -1;
      // The & 0xF masks also strip the pending and difficulty bits from the third byte.
      int extra = dat[(i + 5)] & 0xF;
      if (extra == 15)
        extra = -1;
      Piece unit = new Piece(game, type, variant, p, extra);
      unit.setPhase(Piece.PHASE_IDLE);
      Board.pieces[p.y][p.x] = unit;
      Board.removeEmptyCellAt(p.x, p.y);
      if ((dat[(i + 5)] & 0x80) > 0)
      {
        TaskQueue q = game.pieces;
        q.addPending(unit);
        // The hasSkip and hasColor flags only move from false to true while pieces are restored.
        if (!q.hasSkip)
          q.hasSkip = (unit.type == Piece.TYPE_SKIP);
        if (!q.hasColor)
          q.hasColor = (unit.type == Piece.TYPE_COLOR);
      }
      if (i == 0)
      {
        SettingsStore.setDifficulty((dat[(i + 5)] & 0x30) >> 4);
        game.generator.loadDifficulty();
        game.messageBar.clearPanel();
      }
      i += 3;
    }
    // finishTurn runs on a non-null pending list even when no saved piece was pending.
    if (game.pieces.pending == null)
    {
      game.pieces.pending = new Vector();
    }
    game.gameLogic.finishTurn();
    game.messageBar.showFooter(GameMIDlet.strings.get("loaded"));
    return game.gameLogic.phase;
  }
}
