#!/usr/bin/env python3
"""Stand-in for the GeoNames web services (api.geonames.org) that the GPS viewer calls.

Only the two services the program uses are answered:
  findNearbyPostalCodes?placename=NAME&username=USER   place search (gpsviewer/Routing "Goto")
  srtm3|gtopo30|astergdem?lat=LAT&lng=LON&username=USER  elevation lookup (gpsviewer/GPSElevation)

The answers are computed: the place search looks the name up in the small place list below and
returns the postal codes of the list near the first matching place, nearest first, with their
great-circle distance in km (as GeoNames does, maxRows and radius are honoured). The elevations
come from a terrain function of latitude and longitude (smooth hills, some sea); sea and points
outside the model's coverage give the services' no-data values (srtm3/astergdem -32768, gtopo30 -9999).
A missing username is answered with a GeoNames <status .../> error.

Start:   python3 stubs/geonames.py [--port 8090]   (--port 0 picks a free port; the first line printed
         is "GeoNames stand-in on http://127.0.0.1:PORT/")
Setting: Settings > GPS viewer > GeoNames server (gpsgisserver) = http://127.0.0.1:PORT/
"""
import argparse
import math
import sys
import unicodedata
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

# postal code, place name, country, admin name, latitude, longitude
PLACES = [
    ("64283", "Darmstadt", "DE", "Hessen", 49.8728, 8.6512),
    ("64289", "Darmstadt-Kranichstein", "DE", "Hessen", 49.8961, 8.6811),
    ("64297", "Darmstadt-Eberstadt", "DE", "Hessen", 49.8136, 8.6481),
    ("64331", "Weiterstadt", "DE", "Hessen", 49.9039, 8.5883),
    ("64347", "Griesheim", "DE", "Hessen", 49.8636, 8.5639),
    ("64390", "Erzhausen", "DE", "Hessen", 49.9544, 8.6478),
    ("64367", "Mühltal", "DE", "Hessen", 49.8256, 8.7047),
    ("60311", "Frankfurt am Main", "DE", "Hessen", 50.1109, 8.6821),
    ("63065", "Offenbach am Main", "DE", "Hessen", 50.1006, 8.7665),
    ("65183", "Wiesbaden", "DE", "Hessen", 50.0826, 8.2400),
    ("55116", "Mainz", "DE", "Rheinland-Pfalz", 49.9929, 8.2473),
    ("69117", "Heidelberg", "DE", "Baden-Württemberg", 49.4094, 8.6947),
    ("68159", "Mannheim", "DE", "Baden-Württemberg", 49.4875, 8.4660),
    ("70173", "Stuttgart", "DE", "Baden-Württemberg", 48.7758, 9.1829),
    ("79098", "Freiburg im Breisgau", "DE", "Baden-Württemberg", 47.9990, 7.8421),
    ("80331", "München", "DE", "Bayern", 48.1372, 11.5756),
    ("82467", "Garmisch-Partenkirchen", "DE", "Bayern", 47.4917, 11.0955),
    ("50667", "Köln", "DE", "Nordrhein-Westfalen", 50.9375, 6.9603),
    ("20095", "Hamburg", "DE", "Hamburg", 53.5511, 9.9937),
    ("10115", "Berlin", "DE", "Berlin", 52.5321, 13.3849),
    ("6020", "Innsbruck", "AT", "Tirol", 47.2692, 11.4041),
    ("8001", "Zürich", "CH", "Zürich", 47.3769, 8.5417),
]

NO_DATA = {"srtm3": -32768, "srtm1": -32768, "astergdem": -32768, "gtopo30": -9999}
# latitude coverage of the elevation models
COVERAGE = {"srtm3": (-56.0, 60.0), "srtm1": (-56.0, 60.0), "astergdem": (-83.0, 83.0), "gtopo30": (-90.0, 90.0)}


def fold(text):
    """Lower case, umlauts as the program sends them (ue, ae, oe), other accents dropped."""
    text = text.lower().replace("ü", "ue").replace("ä", "ae").replace("ö", "oe").replace("ß", "ss")
    return "".join(c for c in unicodedata.normalize("NFKD", text) if not unicodedata.combining(c))


def distance_km(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(min(1.0, a)))


def terrain(lat, lon):
    """Height in metres of the stand-in's terrain; below 0 is sea."""
    return (300.0
            + 260.0 * math.sin(math.radians(lat * 7.0)) * math.cos(math.radians(lon * 9.0))
            + 120.0 * math.sin(math.radians((lat + lon) * 23.0))
            + 40.0 * math.cos(math.radians(lat * 61.0 - lon * 47.0)))


def elevation(service, lat, lon):
    low, high = COVERAGE[service]
    if service == "gtopo30":
        # 30 arc seconds grid: the value of the cell's centre
        cell = 1.0 / 120.0
        lat = (math.floor(lat / cell) + 0.5) * cell
        lon = (math.floor(lon / cell) + 0.5) * cell
    height = terrain(lat, lon)
    if not (low <= lat <= high) or height < 0:
        return NO_DATA[service]
    return int(round(height))


def find_nearby_postal_codes(placename, max_rows, radius):
    wanted = fold(placename.strip())
    matches = [p for p in PLACES if fold(p[1]) == wanted] or \
              [p for p in PLACES if fold(p[1]).startswith(wanted)] or \
              [p for p in PLACES if wanted in fold(p[1])]
    if not wanted or not matches:
        return []
    centre = matches[0]
    near = [(distance_km(centre[4], centre[5], p[4], p[5]), p) for p in PLACES]
    near = sorted((d, p) for d, p in near if d <= radius)
    return near[:max_rows]


NO_USER = ("Please add a username to each call in order for geonames to be able to "
           "identify the calling application and count the credits usage.")


def status_line(message, value):
    return '<status message="%s" value="%d"/>' % (message, value)


def status(message, value):
    return '<?xml version="1.0" encoding="UTF-8" standalone="no"?>\n<geonames>\n%s\n</geonames>\n' \
           % status_line(message, value)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        service = url.path.strip("/")
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if service == "findNearbyPostalCodes":
            self.reply(self.postal_codes(query), "text/xml;charset=UTF-8")
        elif service in NO_DATA:
            self.reply(self.elevation(service, query), "text/plain;charset=UTF-8")
        else:
            self.send_error(404, "unknown service " + service)

    def postal_codes(self, query):
        if not query.get("username"):
            return status(NO_USER, 10)
        if "placename" not in query and "postalcode" not in query:
            return status("missing parameter placename", 14)
        try:
            max_rows = int(query.get("maxRows", "5"))
            radius = float(query.get("radius", "30"))
        except ValueError:
            return status("invalid number", 14)
        lines = ['<?xml version="1.0" encoding="UTF-8" standalone="no"?>', "<geonames>"]
        for dist, (code, name, country, admin, lat, lon) in find_nearby_postal_codes(
                query.get("placename", query.get("postalcode", "")), max_rows, radius):
            lines += ["<code>", "<postalcode>%s</postalcode>" % code, "<name>%s</name>" % name,
                      "<countryCode>%s</countryCode>" % country, "<lat>%.5f</lat>" % lat,
                      "<lng>%.5f</lng>" % lon, "<adminName1>%s</adminName1>" % admin,
                      "<distance>%s</distance>" % ("0" if dist == 0 else "%.5f" % dist), "</code>"]
        lines.append("</geonames>")
        return "\n".join(lines) + "\n"

    def elevation(self, service, query):
        if not query.get("username"):
            return status_line(NO_USER, 10) + "\r\n"
        try:
            lat, lon = float(query["lat"]), float(query["lng"])
        except (KeyError, ValueError):
            return status_line("missing or invalid parameter lat/lng", 14) + "\r\n"
        return "%d\r\n" % elevation(service, lat, lon)

    def reply(self, body, ctype):
        data = body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("geonames stand-in: " + (fmt % args) + "\n")


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8090)
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("GeoNames stand-in on http://%s:%d/" % (args.host, server.server_address[1]), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
