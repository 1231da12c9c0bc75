#!/usr/bin/env python3
"""Stand-in for the games-list server ("other games" on the About screen), which can't be had here.

Start: python3 stubs/games_list_server.py [PORT] [DATA_FILE]   (defaults 8766, stubs/games_list.json)
GET any path -> the data file's {"title": "package", ...} object, re-read on each request, as one line of JSON.
The game reads it when run with -Dgameslist.url=http://127.0.0.1:8766/ (GamesListDownloader).
"""
import json, os, sys
from http.server import HTTPServer, BaseHTTPRequestHandler

port = int(sys.argv[1]) if len(sys.argv) > 1 else 8766
data_file = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'games_list.json')


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        with open(data_file, encoding='utf-8') as f:
            games = json.load(f)
        data = (json.dumps({str(k): str(v) for k, v in games.items()}) + '\n').encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    server = HTTPServer(('127.0.0.1', port), Handler)
    print('games list server on 127.0.0.1:%d' % port, flush=True)
    server.serve_forever()
