package dorlerel.ufohippa.game.level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.Vector2;
import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.util.XmlException;

/**
 * Names a level file and loads and saves levels. Descriptors order by level name, then folder
 * name, then file, and are equal when all three are.
 * <p>
 * A level file is XML:
 * <pre>
 * &lt;level author="Someone" tileSet="new_tiles.xml"&gt;
 *   &lt;row&gt;wall wall wall wall&lt;/row&gt;
 *   &lt;row&gt;wall empty empty wall&lt;/row&gt;
 *   &lt;row&gt;wall wall wall wall&lt;/row&gt;
 *   &lt;color x="1" y="1" red="1.0" green="0.5" blue="0.5"/&gt;
 *   &lt;teleport type="NORMAL" x="2" y="1"/&gt;
 *   &lt;start x="1.5" y="1.5"/&gt;
 * &lt;/level&gt;
 * </pre>
 * Each row lists the names of its tiles from left to right, separated by spaces; rows go from the
 * top of the level (y = height - 1) down to y = 0, so the file shows the level as it is drawn.
 * Colours are given only for cells that have one; starting positions are UFO centres in level
 * units.
 */
public class LevelDescriptor implements Comparable<LevelDescriptor> {
    private final String folderName;
    private final String name;
    private final File file;

    public LevelDescriptor(String folderName, String name, File file) {
        this.folderName = folderName;
        this.name = name;
        this.file = file;
    }

    /**
     * Name of the folder under LevelManager.levelsPath that holds the level.
     */
    public String getFolderName() {
        return folderName;
    }

    /**
     * The level's name: its file name without ".level". Levels are sent over the network by name.
     */
    public String getName() {
        return name;
    }

    /**
     * Reads the level from its file. A file that cannot be read is logged and gives null.
     */
    public Level load() {
        try {
            // Callers get null for any read or format error and must check for it.
            return read();
        } catch (XmlException e) {
            Logger.exception(e);
            return null;
        }
    }

    private Level read() throws XmlException {
        Document document;
        try {
            // Uses a default DocumentBuilderFactory.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (IOException e) {
            throw new XmlException("Unable to read level " + file, e);
        } catch (SAXException e) {
            throw new XmlException("Unable to parse level " + file, e);
        } catch (ParserConfigurationException e) {
            throw new XmlException("Unable to parse level " + file, e);
        }
        Element levelElement = document.getDocumentElement();
        String author = levelElement.getAttribute("author");
        TileSet tileSet = new TileSet(levelElement.getAttribute("tileSet"));

        try {
            // Each kind of element is found with its own query, so colours, teleports and starts
            // may appear anywhere in the file. Rows are taken in document order.
            NodeList rowElements = levelElement.getElementsByTagName("row");
            int height = rowElements.getLength();
            TileMap tiles = null;
            for (int i = 0; i < height; i++) {
                // The text is trimmed before splitting. Otherwise a leading space would give an
                // empty first name, since " wall empty" splits into "", "wall" and "empty".
                String rowText = rowElements.item(i).getTextContent().trim();
                String[] tileNames = rowText.split("\\s+");
                // The first row sets the width; a longer row later runs out of the map.
                if (tiles == null) {
                    tiles = new TileMap(tileNames.length, height, null);
                }
                // Flips the row order. With 3 rows, the first row (i = 0) becomes y = 2 and the
                // last becomes y = 0.
                int y = height - 1 - i;
                // A row shorter than the first leaves its last cells holding null.
                for (int x = 0; x < tileNames.length; x++) {
                    Tile tile = tileSet.getTile(tileNames[x]);
                    if (tile == null) {
                        throw new XmlException("Unknown tile " + tileNames[x] + " in level " + file);
                    }
                    tiles.setTile(x, y, tile);
                }
            }
            // A level without rows is rejected here.
            if (tiles == null) {
                throw new XmlException("No tiles in level " + file);
            }

            NodeList colorElements = levelElement.getElementsByTagName("color");
            for (int i = 0; i < colorElements.getLength(); i++) {
                Element colorElement = (Element) colorElements.item(i);
                // An x or y outside the map makes getTile throw IndexOutOfBoundsException, which
                // is reported below.
                int x = Integer.parseInt(colorElement.getAttribute("x"));
                int y = Integer.parseInt(colorElement.getAttribute("y"));
                ColorRGB color = new ColorRGB(
                        Float.parseFloat(colorElement.getAttribute("red")),
                        Float.parseFloat(colorElement.getAttribute("green")),
                        Float.parseFloat(colorElement.getAttribute("blue")));
                // Keeps the cell's tile and adds only the colour. This relies on all rows having
                // been read first.
                tiles.setTile(x, y, tiles.getTile(x, y), color);
            }

            List<Teleport> teleports = new ArrayList<Teleport>();
            NodeList teleportElements = levelElement.getElementsByTagName("teleport");
            for (int i = 0; i < teleportElements.getLength(); i++) {
                Element teleportElement = (Element) teleportElements.item(i);
                teleports.add(new Teleport(
                        Teleport.Type.valueOf(teleportElement.getAttribute("type")),
                        Integer.parseInt(teleportElement.getAttribute("x")),
                        Integer.parseInt(teleportElement.getAttribute("y"))));
            }

            List<Vector2> startingPositions = new ArrayList<Vector2>();
            NodeList startElements = levelElement.getElementsByTagName("start");
            for (int i = 0; i < startElements.getLength(); i++) {
                Element startElement = (Element) startElements.item(i);
                startingPositions.add(new Vector2(
                        Float.parseFloat(startElement.getAttribute("x")),
                        Float.parseFloat(startElement.getAttribute("y"))));
            }

            return new Level(this, author, tileSet, tiles, teleports, startingPositions);
        } catch (IllegalArgumentException e) {
            // Thrown for a bad number (NumberFormatException) or teleport type.
            throw new XmlException("Bad value in level " + file, e);
        } catch (IndexOutOfBoundsException e) {
            throw new XmlException("Tile position outside the map in level " + file, e);
        }
    }

    /**
     * Writes the level to the given file in the format described above, replacing the file. An
     * error is only logged.
     */
    public static void save(Level level, File path) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element levelElement = document.createElement("level");
            levelElement.setAttribute("author", level.getAuthor());
            levelElement.setAttribute("tileSet", level.getTileSet().getName());
            document.appendChild(levelElement);

            TileMap tiles = level.getTiles();
            // Writes from the top row down, mirroring read, so y = 0 comes last.
            for (int y = tiles.getHeight() - 1; y >= 0; y--) {
                StringBuilder rowText = new StringBuilder();
                for (int x = 0; x < tiles.getWidth(); x++) {
                    if (x > 0) {
                        // A single space separates names, which read splits on. A tile name that
                        // contains whitespace would come back as two names.
                        rowText.append(' ');
                    }
                    rowText.append(tiles.getTile(x, y).getName());
                }
                Element rowElement = document.createElement("row");
                rowElement.setTextContent(rowText.toString());
                levelElement.appendChild(rowElement);
            }

            for (TileMap.TileIteration tileIteration : tiles.getAllTiles()) {
                ColorRGB color = tileIteration.color;
                // Only coloured cells are written, matching read, which leaves every other cell
                // without a colour.
                if (color != null) {
                    Element colorElement = document.createElement("color");
                    colorElement.setAttribute("x", Integer.toString(tileIteration.x));
                    colorElement.setAttribute("y", Integer.toString(tileIteration.y));
                    colorElement.setAttribute("red", Float.toString(color.getRed()));
                    colorElement.setAttribute("green", Float.toString(color.getGreen()));
                    colorElement.setAttribute("blue", Float.toString(color.getBlue()));
                    levelElement.appendChild(colorElement);
                }
            }

            for (Teleport teleport : level.getTeleports()) {
                Element teleportElement = document.createElement("teleport");
                teleportElement.setAttribute("type", teleport.getType().name());
                teleportElement.setAttribute("x", Integer.toString(teleport.getX()));
                teleportElement.setAttribute("y", Integer.toString(teleport.getY()));
                levelElement.appendChild(teleportElement);
            }

            // Only the stored positions are written, not those getStartingPositions spreads out. A
            // level without stored positions therefore stays without them after saving.
            for (Vector2 position : level.getStoredStartingPositions()) {
                Element startElement = document.createElement("start");
                // Float.parseFloat reads what Float.toString writes back to the same value.
                startElement.setAttribute("x", Float.toString(position.x));
                startElement.setAttribute("y", Float.toString(position.y));
                levelElement.appendChild(startElement);
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This is a namespaced output property that the JDK's built-in transformer uses for
            // the indent width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // A StreamResult on a File overwrites that file.
            transformer.transform(new DOMSource(document), new StreamResult(path));
        } catch (ParserConfigurationException e) {
            Logger.exception(e, "Unable to save level " + path);
        } catch (TransformerException e) {
            Logger.exception(e, "Unable to save level " + path);
        }
    }

    @Override
    public int compareTo(LevelDescriptor other) {
        // All three fields must be non-null, because compareTo calls methods on each.
        int result = name.compareTo(other.name);
        if (result == 0) {
            result = folderName.compareTo(other.folderName);
        }
        if (result == 0) {
            result = file.compareTo(other.file);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Defined through compareTo, so equals agrees with the ordering.
        if (obj == null || getClass() != obj.getClass()) { return false; }
        return compareTo((LevelDescriptor) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the file alone. Equal descriptors have equal files, so they get equal hash codes.
        return file.hashCode();
    }
}
