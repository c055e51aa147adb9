// Stand-in for svg-android's SVGParser (not served): hands on to androidsvg; an unreadable
// document comes out as an IOException.
package com.larvalabs.svgandroid;

import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class SVGParser {

    private static final String FACTORY_PROPERTY = "javax.xml.parsers.SAXParserFactory";

    /**
     * androidsvg matches elements by their local name, which only a namespace-aware SAX parser
     * reports; the JVM's default one is not, so one is put in place for the parse.
     */
    public static SVG getSVGFromInputStream(InputStream in) throws IOException {
        synchronized (SVGParser.class) {
            String previous = System.setProperty(FACTORY_PROPERTY, NamespaceAwareSAXParserFactory.class.getName());
            try {
                com.caverock.androidsvg.SVG svg = com.caverock.androidsvg.SVG.getFromInputStream(in);
                return new SVG(svg.renderToPicture());
            } catch (SVGParseException | RuntimeException e) {
                // The library throws its own SVGParseException on bad input; here every failure
                // comes out as an IOException.
                throw new IOException("Unreadable SVG", e);
            } finally {
                if (previous == null) {
                    System.clearProperty(FACTORY_PROPERTY);
                } else {
                    System.setProperty(FACTORY_PROPERTY, previous);
                }
            }
        }
    }

    public static class NamespaceAwareSAXParserFactory extends SAXParserFactory {

        private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

        public NamespaceAwareSAXParserFactory() {
            factory.setNamespaceAware(true);
        }

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            return factory.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            factory.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            return factory.getFeature(name);
        }
    }
}
