# Stand-in for the push service's registerDevice endpoint: python3 stubs/push_service.py [port]
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

registrations = {}

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/v1/fcm/registerDevice":
            return self.send_error(404)
        data = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        record = {k: data.get(k) for k in ("deviceID", "tokenID", "realtimeUserID", "userID")}
        registrations[data.get("bundleID"), data.get("deviceID")] = record
        print("registered", data.get("bundleID"), record, flush=True)
        body = json.dumps(record).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

HTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler).serve_forever()
