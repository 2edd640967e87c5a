/*
 * Orbit server stand-in: the maker's SOAP orbit server can't be had here, so this small SOAP 1.2
 * server over HTTP answers the three calls that AppService and TLEService post (GetAppList,
 * GetConstellation, GetTLPs), each from the request it got and the data file orbits.txt beside
 * this file. It listens where the app's R.string.tlp_server points.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Picks the call by whichever of GetAppList, GetConstellation or GetTLPs is named anywhere in the
 * request, tried in that order, without looking at the SOAP header or action; arguments come from
 * the first element of the given local name in any namespace. Answers come from the data file read
 * once at start, so edits to it need a new server.
 */
public class OrbitServer {
	public static final File DATA = new File("stubs/server/orbits.txt");

	private final HttpServer http;
	/** Records of the data file by kind ("app", "file", "con", "sat"), each split on "||". */
	private final Map<String, List<String[]>> records = new LinkedHashMap<>();

	private OrbitServer(URI address, File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			int space = line.indexOf(' ');
			records.computeIfAbsent(line.substring(0, space), k -> new ArrayList<>())
					.add(line.substring(space + 1).split("\\|\\|"));
		}
		http = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
		http.createContext(address.getPath().isEmpty() ? "/" : address.getPath(), this::handle);
	}

	/** Starts a server at the app's server address, serving the given data file. */
	public static OrbitServer start(String address, File data) throws IOException {
		OrbitServer server = new OrbitServer(URI.create(address), data);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			body = answer(request);
		} catch (Exception e) {
			// A SOAP 1.2 fault carries a mandatory Code as well as a Reason; this one has only the
			// Reason text.
			body = "<soap12:Fault><soap12:Reason><soap12:Text>" + escape(String.valueOf(e.getMessage()))
					+ "</soap12:Text></soap12:Reason></soap12:Fault>";
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
				+ body + "</soap12:Body></soap12:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		// Faults are sent with status 200 too, where the SOAP 1.2 HTTP binding uses 400 or 500.
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private String answer(Document request) {
		StringBuilder sb = new StringBuilder();
		if (request.getElementsByTagNameNS("*", "GetAppList").getLength() > 0) {
			String appName = text(request, "appName");
			sb.append("<GetAppListResponse>");
			for (String[] app : list("app"))
				if (app[0].equals(appName)) {
					sb.append("<GetAppListResult>").append(element("Name", app[0]))
							.append(element("Description", app[1])).append(element("date", app[2]));
					for (String[] file : list("file"))
						if (file[0].equals(appName))
							sb.append("<CyAppConstellation>").append(element("Name", file[2]))
									.append(element("Description", file[3])).append(element("date", file[4]))
									.append(element("fileName", file[1])).append("</CyAppConstellation>");
					sb.append("</GetAppListResult>");
				}
			return sb.append("</GetAppListResponse>").toString();
		}
		if (request.getElementsByTagNameNS("*", "GetConstellation").getLength() > 0) {
			String conName = text(request, "conName");
			sb.append("<GetConstellationResponse><GetConstellationResult>");
			for (String[] con : list("con"))
				if (con[0].equals(conName)) {
					sb.append("<CyConstellation>").append(element("Name", con[1]))
							.append(element("Description", con[2]));
					for (String id : con[3].split(",")) {
						String[] sat = sat(id);
						sb.append("<CyConstellationSat>").append(element("Name", sat[3]))
								.append(element("ObjectID", sat[0]))
								.append(element("InternationalDesignator", sat[2])).append("</CyConstellationSat>");
					}
					sb.append("</CyConstellation>");
				}
			return sb.append("</GetConstellationResult></GetConstellationResponse>").toString();
		}
		if (request.getElementsByTagNameNS("*", "GetTLPs").getLength() > 0) {
			NodeList ids = request.getElementsByTagNameNS("*", "int");
			String[] orbit = { "Epoch", "MeanMotion1stDer", "MeanMotion2ndDer", "Bstar", "Inclination",
					"RightAscension", "Eccentricity", "ArgumentOfPerigee", "MeanAnomaly", "MeanMotion" };
			sb.append("<GetTLPsResponse><GetTLPsResult>");
			for (int i = 0; i < ids.getLength(); i++) {
				String[] sat = sat(ids.item(i).getTextContent().trim());
				if (sat == null)
					continue;
				sb.append("<CySpaceVehicle>").append(element("Name", sat[3])).append(element("ObjectID", sat[0]))
						.append(element("InternationalDesignator", sat[2])).append(element("ID", sat[0]))
						.append("<mOrbit>");
				for (int k = 0; k < orbit.length; k++)
					sb.append(element(orbit[k], sat[4 + k]));
				sb.append("</mOrbit></CySpaceVehicle>");
			}
			return sb.append("</GetTLPsResult></GetTLPsResponse>").toString();
		}
		throw new IllegalArgumentException("unknown call");
	}

	private List<String[]> list(String kind) {
		return records.getOrDefault(kind, new ArrayList<>());
	}

	private String[] sat(String id) {
		for (String[] sat : list("sat"))
			if (sat[0].equals(id))
				return sat;
		return null;
	}

	private static String text(Document request, String name) {
		NodeList nodes = request.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static String element(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
