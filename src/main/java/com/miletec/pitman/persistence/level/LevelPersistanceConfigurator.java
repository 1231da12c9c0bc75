/*
 * Reads an XML resource that lists load and save fixture class names, turns them into checked
 * classes, and on request instantiates them into a DBLevelLoader or DBLevelSaver. The constructor
 * checks the root tag and collects names from the loader and saver sections. It then loads each
 * class and rejects any that does not implement the matching fixture interface; the parser is
 * closed whatever the outcome. Every configure call creates fresh fixture instances, so one
 * configurator can set up many loaders and savers.
 */
package com.miletec.pitman.persistence.level;

import android.content.res.XmlResourceParser;

import com.miletec.pitman.persistence.level.fixtures.DBLevelLoadFixture;
import com.miletec.pitman.persistence.level.fixtures.DBLevelSaveFixture;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LevelPersistanceConfigurator {
  /**
   * Fully qualified class names in document order; loadAndVerifyClasses fills the matching Class
   * lists from them.
   */
  LinkedList<String> saveFixtures = new LinkedList<String>();
  LinkedList<Class> saveFixturesClasses = new LinkedList<Class>();
  LinkedList<String> loadFixtures = new LinkedList<String>();
  LinkedList<Class> loadFixturesClasses = new LinkedList<Class>();

  public LevelPersistanceConfigurator(XmlResourceParser parser)
      throws IllegalArgumentException {
    try {
      // Two events are skipped to reach the root element, which must be named fixtures; any other
      // root is rejected.
      parser.next();
      parser.next();

      if (!"fixtures".equals(parser.getName())) {
        throw new IllegalArgumentException("Bad root tag in config parser");
      }

      parseConfig(parser);
      // Runs after parsing, so every collected name from either section is checked before the
      // constructor returns.
      loadAndVerifyClasses();

    } catch (XmlPullParserException ex) {
      throw new IllegalArgumentException("Bad config parser", ex);
    } catch (IOException ex) {
      throw new IllegalArgumentException("Bad config parser", ex);
    } catch (ClassNotFoundException ex) {
      throw new IllegalArgumentException("Failed to load one of fixtures classes described in persistance config",
                                         ex);
    } finally {
      parser.close();
    }
  }

  private void loadAndVerifyClasses() throws ClassNotFoundException {
    Class<DBLevelSaveFixture> saveFixtureInterface = DBLevelSaveFixture.class;
    Class<DBLevelLoadFixture> loadFixtureInterface = DBLevelLoadFixture.class;
    Class saveFixtureClass = null;
    String saveFixtureClassName = null;
    Class loadFixtureClass = null;
    String loadFixtureClassName = null;
    Iterator<String> iterator = saveFixtures.iterator();

    while (iterator.hasNext()) {
      saveFixtureClassName = iterator.next();
      saveFixtureClass = getClass().getClassLoader()
                                   .loadClass(saveFixtureClassName);

      // Accepts any class implementing the interface; a mismatch is raised directly as
      // IllegalArgumentException rather than through the catch blocks below.
      if (!saveFixtureInterface.isAssignableFrom(saveFixtureClass)) {
        throw new IllegalArgumentException("At least on of save fixtures does not implements appropriate interface:"
                                               + saveFixtureClassName);
      }

      saveFixturesClasses.add(saveFixtureClass);
    }

    iterator = loadFixtures.iterator();
    while (iterator.hasNext()) {
      loadFixtureClassName = iterator.next();
      loadFixtureClass = getClass().getClassLoader()
                                   .loadClass(loadFixtureClassName);

      if (!loadFixtureInterface.isAssignableFrom(loadFixtureClass)) {
        throw new IllegalArgumentException("At least on of load fixtures does not implements appropriate interface:"
                                               + loadFixtureClassName);
      }

      loadFixturesClasses.add(loadFixtureClass);
    }
  }

  private void parseConfig(XmlPullParser parser) throws IOException,
      XmlPullParserException {
    while (true) {
      int eventType = parser.next();
      if (XmlPullParser.START_TAG == eventType
          && "loader".equals(parser.getName())) {
        // Several loader or saver sections may appear; their fixtures are appended in order.
        loadFixtures.addAll(parseFixtures(parser));
      } else if (XmlPullParser.START_TAG == eventType
                 && "saver".equals(parser.getName())) {
        saveFixtures.addAll(parseFixtures(parser));
      } else if (XmlPullParser.END_TAG == eventType
                 && "fixtures".equals(parser.getName())) {
        return;
      }
    }

  }

  private LinkedList<String> parseFixtures(XmlPullParser parser)
      throws IOException, XmlPullParserException {
    LinkedList<String> collectedFixtures = new LinkedList<String>();
    // A package element sets this prefix for the fixture elements nested in it, and its end tag
    // clears the prefix again.
    String packagePrefix = "";
    String className = null;

    while (true) {
      int eventType = parser.next();
      if (XmlPullParser.START_TAG != eventType
          && XmlPullParser.END_TAG != eventType) {
        continue;
      }

      if (XmlPullParser.START_TAG == eventType
          && "fixture".equals(parser.getName())) {
        className = parser.getAttributeValue(null, "class");
        // Example: class "SaveX" inside a package named "a.b" becomes "a.b.SaveX"; outside any
        // package the class attribute is used as written.
        collectedFixtures.add(packagePrefix.length() > 0
                                  ? packagePrefix + "." + className
                                  : className);
      } else if (XmlPullParser.START_TAG == eventType
                 && "package".equals(parser.getName())) {
        packagePrefix = parser.getAttributeValue(null, "name");
      } else if (XmlPullParser.END_TAG == eventType
                 && "package".equals(parser.getName())) {
        packagePrefix = "";
      } else if (XmlPullParser.END_TAG == eventType
                 && ("loader".equals(parser.getName()) || "saver".equals(parser.getName()))) {
        // Either closing tag ends the section, so the same method serves both loader and saver
        // blocks.
        return collectedFixtures;
      }
    }
  }

  public void configureLevelLoader(DBLevelLoader levelLoader) {
    for (Class fixtureClass : loadFixturesClasses) {
      DBLevelLoadFixture loadFixture = null;
      try {
        // newInstance needs an accessible no-argument constructor; a fixture that cannot be built
        // is logged and skipped while the others are still added.
        loadFixture = (DBLevelLoadFixture) fixtureClass.newInstance();
        levelLoader.addLoadFixture(loadFixture);
      } catch (Exception ex) {
        System.err.println("Failed to load fixture with class:"
                           + fixtureClass.getName());
        ex.printStackTrace();
      }
    }
  }

  public void configureLevelSaver(DBLevelSaver levelSaver) {
    for (Class fixtureClass : saveFixturesClasses) {
      DBLevelSaveFixture saveFixture = null;
      try {
        // As for loaders, instances are new on each call and failures are logged per class;
        // addSaveFixture may still drop a fixture whose initialize throws.
        saveFixture = (DBLevelSaveFixture) fixtureClass.newInstance();
        levelSaver.addSaveFixture(saveFixture);
      } catch (Exception ex) {
        System.err.println("Failed to load fixture with class:"
                           + fixtureClass.getName());
        ex.printStackTrace();
      }
    }
  }

}
