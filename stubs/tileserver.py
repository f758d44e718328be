#!/usr/bin/env python3
"""Stand-in for the map tile server (tile.openstreetmap.org or another slippy-map provider) of the
GPS viewer's map (gpsviewer/MapPanel), and maker of a tile folder for its own-cache setting.

It draws plain 256x256 PNG tiles for any z/x/y (standard XYZ tiles, y counted from the top): each
tile is shaded from the terrain function of the GeoNames stand-in (stubs/geonames.py), so the map
shows the same hills and sea as the elevation lookup, with blue water, graticule lines (spaced to the
zoom) and a thin frame at the tile's edge.

Serve:   python3 stubs/tileserver.py [--port 8091]     (--port 0 picks a free port; the first
         line printed is "Tile stand-in on http://127.0.0.1:PORT")
Setting: Settings > GPS viewer > Tile provider (gpsviewerTileProvider) = http://127.0.0.1:PORT
         (no trailing slash; the map asks for PROVIDER/z/x/y.png)
Folder:  python3 stubs/tileserver.py --folder DIR [--lat 49.87 --lon 8.65 --zoom 10-16 --radius 3]
         writes DIR/z/x/y.png around the position; then tick "own cache" and set the own cache
         (gpsviewerOwnCache) to file:///DIR (absolute path).
"""
import argparse
import math
import os
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from geonames import terrain  # noqa: E402

SIZE = 256
CELL = 4  # the terrain is sampled once per CELL x CELL pixels


def tile_to_geo(z, px, py):
    """Latitude and longitude of a pixel position given in tile units at zoom z."""
    n = 2.0 ** z
    lon = px / n * 360.0 - 180.0
    lat = math.degrees(math.atan(math.sinh(math.pi * (1 - 2 * py / n))))
    return lat, lon


def colour(height):
    if height < 0:
        return (170, 211, 223)
    t = min(1.0, height / 700.0)
    # lowland green to upland brown
    return (int(200 + 30 * t), int(230 - 50 * t), int(180 - 40 * t))


def draw_tile(z, x, y):
    rows = []
    cells = SIZE // CELL
    grid = []
    for cy in range(cells):
        row = []
        for cx in range(cells):
            lat, lon = tile_to_geo(z, x + (cx + 0.5) / cells, y + (cy + 0.5) / cells)
            row.append(colour(terrain(lat, lon)))
        grid.append(row)
    # pixel columns / rows where a graticule line is crossed; about two lines per tile
    span = 360.0 / 2 ** z
    step = next(s for s in (0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10, 30) if s >= span / 2)
    lon_lines = set()
    lat_lines = set()
    for p in range(SIZE):
        lat0, lon0 = tile_to_geo(z, x + p / SIZE, y + p / SIZE)
        lat1, lon1 = tile_to_geo(z, x + (p + 1) / SIZE, y + (p + 1) / SIZE)
        if math.floor(lon0 / step) != math.floor(lon1 / step):
            lon_lines.add(p)
        if math.floor(lat0 / step) != math.floor(lat1 / step):
            lat_lines.add(p)
    for py in range(SIZE):
        line = bytearray(b"\x00")  # PNG filter type "none"
        cells_row = grid[py // CELL]
        for px in range(SIZE):
            if px == 0 or py == 0:
                rgb = (150, 150, 150)
            elif px in lon_lines or py in lat_lines:
                rgb = (110, 110, 160)
            else:
                rgb = cells_row[px // CELL]
            line += bytes(rgb)
        rows.append(bytes(line))
    return png(b"".join(rows))


def png(raw):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    header = struct.pack(">IIBBBBB", SIZE, SIZE, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(raw, 6)) + chunk(b"IEND", b"")


def parse_tile(path):
    """(z, x, y) of a path /z/x/y.png, or None."""
    parts = path.split("?")[0].strip("/").split("/")
    if len(parts) != 3 or not parts[2].endswith(".png"):
        return None
    try:
        z, x, y = int(parts[0]), int(parts[1]), int(parts[2][:-4])
    except ValueError:
        return None
    if not (0 <= z <= 22 and 0 <= x < 2 ** z and 0 <= y < 2 ** z):
        return None
    return z, x, y


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        tile = parse_tile(self.path)
        if tile is None:
            self.send_error(404, "no tile " + self.path)
            return
        data = draw_tile(*tile)
        self.send_response(200)
        self.send_header("Content-Type", "image/png")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("tile stand-in: " + (fmt % args) + "\n")


def write_folder(folder, lat, lon, zooms, radius):
    count = 0
    for z in zooms:
        n = 2 ** z
        cx = int((lon + 180.0) / 360.0 * n)
        cy = int((1 - math.asinh(math.tan(math.radians(lat))) / math.pi) / 2 * n)
        for x in range(max(0, cx - radius), min(n, cx + radius + 1)):
            for y in range(max(0, cy - radius), min(n, cy + radius + 1)):
                os.makedirs(os.path.join(folder, str(z), str(x)), exist_ok=True)
                with open(os.path.join(folder, str(z), str(x), "%d.png" % y), "wb") as f:
                    f.write(draw_tile(z, x, y))
                count += 1
    print("%d tiles written; own cache: file://%s" % (count, os.path.abspath(folder)))


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8091)
    parser.add_argument("--folder", help="write tiles into this folder instead of serving them")
    parser.add_argument("--lat", type=float, default=49.87)
    parser.add_argument("--lon", type=float, default=8.65)
    parser.add_argument("--zoom", default="10-16", help="zoom level or range, e.g. 14 or 10-16")
    parser.add_argument("--radius", type=int, default=3, help="tiles around the position")
    args = parser.parse_args()
    if args.folder:
        low, _, high = args.zoom.partition("-")
        write_folder(args.folder, args.lat, args.lon, range(int(low), int(high or low) + 1), args.radius)
        return
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("Tile stand-in on http://%s:%d" % (args.host, server.server_address[1]), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
