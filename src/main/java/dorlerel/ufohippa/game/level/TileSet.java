package dorlerel.ufohippa.game.level;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import dorlerel.ufohippa.util.ResourceUtil;
import dorlerel.ufohippa.util.XmlException;

/**
 * The tiles a level is built from, read from the resource "tilesets/" + name. The resource lists
 * its tiles in order, each as an element like
 * <pre>
 * &lt;tile name="wall" collision="SOLID" visible="true" coloring="true" image="tiles/wall.png"/&gt;
 * </pre>
 * with an optional model attribute naming the Renderable class that draws it.
 */
public class TileSet {
    private static final String RESOURCE_FOLDER = "tilesets/";

    private final String name;
    private final List<Tile> tiles = new ArrayList<Tile>();
    private final Map<String, Tile> tilesByName = new HashMap<String, Tile>();

    /**
     * Loads the tile set with the given name, for example "new_tiles.xml".
     */
    public TileSet(String name) throws XmlException {
        this.name = name;
        String resourceName = RESOURCE_FOLDER + name;
        Document document;
        // The stream is closed on every path. A missing resource fails here as
        // FileNotFoundException and becomes the "Unable to read" XmlException.
        try (InputStream is = ResourceUtil.getResource(resourceName)) {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
        } catch (IOException e) {
            throw new XmlException("Unable to read tile set " + resourceName, e);
        } catch (SAXException e) {
            throw new XmlException("Unable to parse tile set " + resourceName, e);
        } catch (ParserConfigurationException e) {
            throw new XmlException("Unable to parse tile set " + resourceName, e);
        }

        // This finds tile elements at any depth below the root, in document order, and that order
        // becomes the order of getAllTiles().
        NodeList tileElements = document.getDocumentElement().getElementsByTagName("tile");
        for (int i = 0; i < tileElements.getLength(); i++) {
            Element tileElement = (Element) tileElements.item(i);
            String tileName = tileElement.getAttribute("name");
            Tile.Collision collision;
            try {
                // valueOf is case-sensitive. An absent collision attribute reads as "" and fails
                // here too.
                collision = Tile.Collision.valueOf(tileElement.getAttribute("collision"));
            } catch (IllegalArgumentException e) {
                throw new XmlException("Unknown collision for tile " + tileName + " in " + resourceName, e);
            }
            // Only "true", in any case, gives true. An absent or misspelt value silently reads as
            // false.
            boolean visible = Boolean.parseBoolean(tileElement.getAttribute("visible"));
            boolean coloring = Boolean.parseBoolean(tileElement.getAttribute("coloring"));
            String image2dName = tileElement.getAttribute("image");
            // An absent model attribute reads as "", which means a tile without a model.
            String modelClass = tileElement.getAttribute("model");
            if (modelClass.isEmpty()) {
                modelClass = null;
            }
            Tile tile = new Tile(tileName, collision, visible, coloring, image2dName, modelClass);
            tiles.add(tile);
            // With a duplicate name, both tiles stay in the list, but lookup by name returns only
            // the later one.
            tilesByName.put(tileName, tile);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * All tiles in the order the resource lists them.
     */
    public List<Tile> getAllTiles() {
        // A read-only view over the live list, not a copy.
        return Collections.unmodifiableList(tiles);
    }

    /**
     * Returns the tile with the given name, or null if the set has none.
     */
    Tile getTile(String tileName) {
        return tilesByName.get(tileName);
    }
}
